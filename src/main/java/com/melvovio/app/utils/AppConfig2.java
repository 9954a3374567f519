package com.melvovio.app.utils;

import android.util.Log;

/**
 * Provisional (issue 5): the app's configuration and THE logger; issue 3 owns the full class.
 */
public class AppConfig2 {

    public static String appId = System.getProperty("melvovio.appid", "1");

    public static String id = appId;

    public static class Dev {

        public static void log(String tag, String message) {
            Log.d(tag, String.valueOf(message));
        }

        public static void debug(String message) {
            Log.d("Dev", String.valueOf(message));
        }
    }
}
