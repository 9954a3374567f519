/*
 * Sends every tracking call to one of two logging methods. track(String...) logs an action as its
 * values joined by "/", and track(Object, String) logs a screen. The other static names are plain
 * aliases of those two or of createEvent, which builds a screen path. getId keeps a random id per
 * installation in the default shared preferences.
 */
package com.melvovio.app.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melvovio.app.TCApplication;

import java.util.UUID;

/**
 * The app's one tracker (also called Analytics, Events, ScreenTracker): there is no analytics
 * service here, so each tracked action and screen is logged.
 */
public class Tracker {

    /** The names the code calls the tracker by. */
    public static class Analytics extends Tracker {
    }

    /**
     * These empty subclasses add nothing, and every method is static, so calls through any of them
     * reach the same code.
     */
    public static class Events extends Tracker {
    }

    public static class ScreenTracker extends Tracker {
    }

    /**
     * instance, INSTANCE and events are the same single object.
     */
    public static final Tracker instance = new Tracker();

    public static final Tracker INSTANCE = instance;

    public static final Tracker events = instance;

    /** An action: name, type, id and optional values, e.g. ("call", "exhibitor", "12", "+32..."). */
    public static void track(String... values) {
        // Null values are logged as empty strings, so ("call", null, "12") logs "event call//12".
        AppConfig2.Dev.log("Tracker", "event " + TextUtils.join("/", nonNull(values)));
    }

    /** A screen shown; name as built by {@link #createEvent(String, String, String)}. */
    public static void track(Object screen, String name) {
        // A screen given as text is logged as a two-value action: ("Home", "/1/list") logs "event
        // Home//1/list".
        if (screen instanceof CharSequence) {
            // Wrapping the values in an array selects the varargs overload. Two plain strings
            // would match track(Object, String) again and recurse without end.
            track(new String[] { screen.toString(), name });
        } else {
            // Any other screen object is logged by name and its class's simple name; a null screen
            // leaves the brackets empty.
            AppConfig2.Dev.log("Tracker", "screen " + name + " (" + (screen == null ? "" : screen.getClass().getSimpleName()) + ")");
        }
    }

    public static void trackEvent(String... values) {
        track(values);
    }

    public static void sendEvent(String... values) {
        track(values);
    }

    public static void trackAction(String... values) {
        track(values);
    }

    public static void trackActionWithValue(String... values) {
        track(values);
    }

    public static void trackItem(String... values) {
        track(values);
    }

    public static void trackView(Object screen, String name) {
        track(screen, name);
    }

    public static void trackView(String... values) {
        track(values);
    }

    public static void trackLaunch(String... values) {
        track(values);
    }

    public static void logEvent(String... values) {
        track(values);
    }

    public static void logEventWithEmail(String... values) {
        track(values);
    }

    public static void logView(String... values) {
        track(values);
    }

    public static void trackScreen(Object screen, String name) {
        track(screen, name);
    }

    public static void sendScreen(Object screen, String name) {
        track(screen, name);
    }

    public static void send(Object screen, String name) {
        track(screen, name);
    }

    public static void screenEvent(Object screen, String name) {
        track(screen, name);
    }

    public static void register(Object screen, String name) {
        track(screen, name);
    }

    public static void logScreen(Object screen, String name) {
        track(screen, name);
    }

    /** Screen name of a module type's view, e.g. ("90", "detail", "5") -> "/90/detail/5". */
    public static String createEvent(String moduleTypeId, String view, String id) {
        // A null or empty id drops the last segment: ("90", "list", null) gives "/90/list".
        return "/" + moduleTypeId + "/" + view + (TextUtils.isEmpty(id) ? "" : "/" + id);
    }

    public static String screenInfo(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String buildScreenName(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String screenName(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String screen(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String buildView(String moduleTypeId, String view, String id) {
        // This goes through buildEvent, which gives the same result as createEvent.
        return buildEvent(moduleTypeId, view, id);
    }

    public static String buildEvent(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String buildId(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String buildScreenId(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String buildParams(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String createParams(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String buildScreenInfo(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    public static String getForm(String moduleTypeId, String view, String id) {
        return createEvent(moduleTypeId, view, id);
    }

    /** This installation's tracking id, made once. */
    public static synchronized String getId() {
        // The method is synchronized so that two first calls can't each create and store a
        // different id.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TCApplication.getInstance());
        String id = preferences.getString("tracker_id", null);
        // An id is created only on the first call; later calls read the stored one. apply writes
        // in the background, but the preferences object returns the new value at once.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("tracker_id", id).apply();
        }
        return id;
    }

    private static String[] nonNull(String[] values) {
        // The values are copied into a new array, so the caller's array is left unchanged.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) result[i] = values[i] == null ? "" : values[i];
        return result;
    }
}
