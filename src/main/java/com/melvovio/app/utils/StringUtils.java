package com.melvovio.app.utils;

/**
 * Text helpers (provisional: the members the data layer calls; the shared-utilities issue owns this class).
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The other number of a table name: "checkin" <-> "checkins". */
    public static String alternateTableName(String name) {
        return name.endsWith("s") ? name.substring(0, name.length() - 1) : name + "s";
    }
}
