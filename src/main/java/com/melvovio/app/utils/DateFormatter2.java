package com.melvovio.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats (provisional: the member the data layer calls; the shared-utilities issue owns this class).
 */
public class DateFormatter2 {

    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
