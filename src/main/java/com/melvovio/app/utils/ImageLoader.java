package com.melvovio.app.utils;

import android.util.Log;

/**
 * Image loading (provisional: the member the data layer calls; the shared-utilities issue owns this class).
 */
public class ImageLoader {

    /** Images of the event are loaded when a screen shows them. */
    public static void preloadEvent(String eventId) {
        Log.d("ImageLoader", "preload event " + eventId);
    }
}
