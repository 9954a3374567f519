package com.melvovio.app.utils;

/**
 * Provisional (issue 5): the current event; issue 3 owns the full class.
 */
public class Event {

    private static final Event instance = new Event();

    private String eventId = "";

    private String timeZone = "";

    public static Event getInstance() {
        return instance;
    }

    public String getId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
