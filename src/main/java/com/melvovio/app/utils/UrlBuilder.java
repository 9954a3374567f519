package com.melvovio.app.utils;

/**
 * Full URLs of the backend's API methods.
 */
public class UrlBuilder {

    public static String build(String method) {
        return AppConfig2.getApiUrl() + method;
    }
}
