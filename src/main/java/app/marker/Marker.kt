package app.marker

/** Marker type with no members. */
interface Marker
