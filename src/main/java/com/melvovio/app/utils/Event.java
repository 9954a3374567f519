package com.melvovio.app.utils;

import android.content.Context;

/** Provisional (issue 3 owns Event): the event the app shows. */
public class Event {

    private static final Event instance = new Event();

    public String id;

    public static Event getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setEventId(Context context, String eventId) {
        this.id = eventId;
    }
}
