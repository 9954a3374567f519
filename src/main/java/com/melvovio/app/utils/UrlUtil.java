package com.melvovio.app.utils;

import android.app.Activity;

/**
 * Links to the event on the web.
 */
public class UrlUtil {

    /** The event's web address, shared below an item's text. */
    public static String webappUrl(Activity activity) {
        return Event.getInstance().getRow().get("website");
    }
}
