package com.melvovio.app.utils;

import android.util.Log;

/**
 * The app's build settings: the app id on the backend, the database prefix, the device form factor
 * and the backend's API address (the system property melvovio.api.url overrides it), and the logger.
 */
public class AppConfig2 {

    public static final String appId = "1001";
    public static final String APP_ID = appId;
    public static final String id = appId;

    public static final String prefix = "";

    public static boolean isTablet = false;

    public static final String API_URL = "https://api.melvovio.com/v3/";

    public static String getApiUrl() {
        String url = System.getProperty("melvovio.api.url", API_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /** PubNub's address (the system property melvovio.pubnub.origin overrides it). */
    public static String getPubNubOrigin() {
        return System.getProperty("melvovio.pubnub.origin", "https://ps.pndsn.com");
    }

    public static class Dev {

        public static void log(String tag, String message) {
            Log.d(tag, String.valueOf(message));
        }

        public static void log(String message) {
            log("Melvovio", message);
        }

        public static void error(String tag, String message) {
            logError(tag, message);
        }

        public static void debug(String message) {
            log(message);
        }

        public static void debug(String tag, String message) {
            Log.v(tag, String.valueOf(message));
        }

        public static void logError(String tag, String message) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
