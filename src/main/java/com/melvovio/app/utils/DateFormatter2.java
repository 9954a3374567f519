package com.melvovio.app.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as the app shows them. The server's timestamps ("yyyy-MM-dd HH:mm:ss") are UTC;
 * they are shown in the current event's time zone (the device's when the event has none).
 * Session start/end times ("09:30") and dates ("2026-05-12") are the event's local values.
 */
public class DateFormatter2 {

    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private static final String TIME_FORMAT = "HH:mm";

    public static TimeZone eventTimeZone() {
        String id = Event.getInstance().getTimeZone();
        return StringUtils.isEmpty(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }

    private static boolean isTimeZone(String value) {
        return !StringUtils.isEmpty(value) && Arrays.asList(TimeZone.getAvailableIDs()).contains(value);
    }

    private static String format(Date date, String pattern, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    /** A server timestamp (UTC) or a plain date as a Date; null when it can't be read. */
    public static Date parse(String value) {
        if (StringUtils.isEmpty(value)) return null;
        String pattern = value.length() > 10 ? SERVER_FORMAT : "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdf.setTimeZone(value.length() > 10 ? TimeZone.getTimeZone("UTC") : eventTimeZone());
        try {
            return sdf.parse(value.length() > 19 ? value.substring(0, 19) : value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The server timestamp as a date in the event's time zone. */
    public static String formatDate(Context context, String value) {
        return formatDate(context, value, DATE_FORMAT);
    }

    public static String formatDate(Context context, String value, String outputFormat) {
        Date date = parse(value);
        return date == null ? (value == null ? "" : value) : format(date, outputFormat, eventTimeZone());
    }

    /** @param formatOrTimeZone an output pattern, or the time zone to show the date in */
    public static String formatDate(Context context, Date date, String formatOrTimeZone) {
        if (isTimeZone(formatOrTimeZone)) return format(date, DATE_FORMAT, TimeZone.getTimeZone(formatOrTimeZone));
        return format(date, StringUtils.isEmpty(formatOrTimeZone) ? DATE_FORMAT : formatOrTimeZone, eventTimeZone());
    }

    public static String formatDate(long millis) {
        return format(new Date(millis), DATE_FORMAT, eventTimeZone());
    }

    public static String createDateHeader(Context context, String date, String outputFormat) {
        return formatDate(context, date, outputFormat);
    }

    /** The server timestamp as a time in the event's time zone; "" when there is none. */
    public static String formatTime(Context context, String value) {
        Date date = parse(value);
        return date == null ? (value == null ? "" : value) : format(date, TIME_FORMAT, eventTimeZone());
    }

    /** A local time ("09:30", read with inputFormat) in the 24h form. */
    public static String formatTime(Context context, String time, String inputFormat) {
        return formatTime(context, time, inputFormat, TIME_FORMAT);
    }

    public static String formatDate(Context context, Date date) {
        return formatDate(context, date, null);
    }

    /** @param formatOrTimeZone an output pattern, or the event's time zone (local times stay as they are) */
    public static String formatTime(Context context, String time, String inputFormat, String formatOrTimeZone) {
        if (StringUtils.isEmpty(time)) return "";
        String output = isTimeZone(formatOrTimeZone) || StringUtils.isEmpty(formatOrTimeZone) ? TIME_FORMAT : formatOrTimeZone;
        try {
            SimpleDateFormat in = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
            SimpleDateFormat out = new SimpleDateFormat(output, Locale.getDefault());
            return out.format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static String formatTime(Context context, Date date) {
        return format(date, TIME_FORMAT, eventTimeZone());
    }

    public static String formatTime(Context context, Date date, String formatOrTimeZone) {
        if (isTimeZone(formatOrTimeZone)) return format(date, TIME_FORMAT, TimeZone.getTimeZone(formatOrTimeZone));
        return format(date, TIME_FORMAT, eventTimeZone());
    }

    public static String formatTime(long millis) {
        return format(new Date(millis), TIME_FORMAT, eventTimeZone());
    }

    public static String formatDateTime(Context context, Date date) {
        return format(date, DATE_FORMAT + " " + TIME_FORMAT, eventTimeZone());
    }

    public static String formatTimestamp(Context context, long millis) {
        return formatDateTime(context, new Date(millis));
    }

    public static String formatTimestamp(long millis, Context context) {
        return formatTimestamp(context, millis);
    }

    public static String format(Context context, Date date) {
        return formatDate(context, date, DATE_FORMAT);
    }

    public static String format(Context context, Date date, String outputFormat) {
        return formatDate(context, date, outputFormat);
    }

    /** A local date written with inputFormat (e.g. "dd/MM/yyyy"), shown in the date format. */
    public static String format(Context context, String value, String inputFormat) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    public static String format(Context context, long millis) {
        return format(context, new Date(millis));
    }

    public static String formatRelative(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** Date and time spelled out, for screen readers. */
    public static String formatDescription(long millis, Context context) {
        return format(new Date(millis), "EEEE d MMMM yyyy HH:mm", eventTimeZone());
    }

    /** Now as a server timestamp. */
    public static String currentTimestamp() {
        return format(new Date(), SERVER_FORMAT, TimeZone.getTimeZone("UTC"));
    }

    /** A local date-time of the event ("yyyy-MM-dd HH:mm:ss") as a server timestamp. */
    public static String convertToTimestamp(String eventId, String localValue) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
            in.setTimeZone(eventTimeZone());
            return format(in.parse(localValue), SERVER_FORMAT, TimeZone.getTimeZone("UTC"));
        } catch (ParseException e) {
            return localValue;
        }
    }
}
