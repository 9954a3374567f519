package com.melvovio.app.utils;

/**
 * Names of the extras that screens hand back in their results.
 */
public class Extras {

    /** the screen changed what the app shows (e.g. its language): the caller reloads */
    public static final String REFRESH = "refresh";
}
