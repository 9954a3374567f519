package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * The event the app shows: its id (kept in the preferences so a restart opens it again) and the
 * values of its row in the events table.
 */
public class Event {

    private static final String PREFERENCES = "event";

    private static Event instance;

    public String id;
    public String eventId;

    public static synchronized Event getInstance() {
        if (instance == null) {
            instance = new Event();
        }
        return instance;
    }

    public static Event getCurrent() {
        return getInstance();
    }

    public static Event current() {
        return getInstance();
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return id;
    }

    /** Makes the event the current one and remembers it. */
    public void setEventId(Context context, String eventId) {
        this.id = eventId;
        this.eventId = eventId;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("eventid", eventId).apply();
    }

    public void setCurrentEvent(Context context, String eventId) {
        setEventId(context, eventId);
    }

    /** Opens the event chosen at the last start, if any. */
    public void restore(Context context) {
        String saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("eventid", null);
        id = saved;
        eventId = saved;
    }

    public DbRow getRow() {
        return DatabaseHelper.findFirst("events", "id", id);
    }

    /** The event's sharing setting ("1": its items can be shared). */
    public String getShareFlag() {
        return getRow().get("share");
    }

    public String getName(Context context) {
        return getRow().get("name");
    }

    public String getTitle(Context context) {
        return getName(context);
    }

    public String getTimeZone() {
        return getRow().get("timezone");
    }
}
