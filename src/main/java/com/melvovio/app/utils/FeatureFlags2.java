package com.melvovio.app.utils;

/**
 * Provisional (issue 5): feature switches; issue 3 owns the full class.
 */
public class FeatureFlags2 {

    /** appearance is fetched online */
    public static boolean isEnabled() {
        return true;
    }
}
