package com.melvovio.app.utils;

import java.util.Date;

/**
 * Dates as the server takes them.
 */
public class DateFormatter {

    /** The date in the pattern, as a server timestamp (UTC). */
    public static String format(Date date, String pattern) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH);
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }
}
