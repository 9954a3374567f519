package com.melvovio.app.utils;

/**
 * Links as entered in the back office, made openable.
 */
public class LinkUtils {

    /** The link trimmed and with http:// when it has no scheme. */
    public static String normalize(String link) {
        if (StringUtils.isBlank(link)) return "";
        link = link.trim();
        return link.contains("://") ? link : "http://" + link;
    }

    public static String formatLink(String link) {
        return normalize(link);
    }
}
