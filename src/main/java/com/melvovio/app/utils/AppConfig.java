package com.melvovio.app.utils;

/**
 * White-label settings of this build.
 */
public class AppConfig {

    /** added to the names of the local databases of this build */
    public static String suffix = "";

    /** this build's app id */
    public static final String appId = AppConfig2.appId;
}
