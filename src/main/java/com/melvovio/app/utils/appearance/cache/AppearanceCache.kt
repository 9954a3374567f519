/*
 * Holds one appearance result: the event id, a string-to-string map of appearance values, and a
 * source tag that the source classes set to "database" or "network".
 */
package com.melvovio.app.utils.appearance.cache

import java.util.Hashtable

class AppearanceCache(eventId: String = "", appearance: Hashtable<String, String> = Hashtable(), var source: String = "") {

    val eventId: String
    val appearance: Hashtable<String, String>

    /**
     * Returns false for an empty map. CacheAppearanceSource uses this to decide whether to emit
     * anything.
     */
    fun hasAppearance(): Boolean {
        return !(appearance == null || appearance.isEmpty())
    }

    override fun toString(): String {
        return "AppearanceCache(eventId='$eventId', appearance=${appearance.size}, source='$source')"
    }

    init {
        this.eventId = eventId
        this.appearance = appearance
    }
}
