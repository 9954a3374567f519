package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormatter2Test {

    @Test
    public void serverTimestampsShowInTheEventsTimeZone() {
        Event.getInstance().setTimeZone("America/New_York");
        assertEquals("28/02/2026", DateFormatter2.formatDate(RuntimeEnvironment.getApplication(), "2026-03-01 02:30:00"));
        assertEquals("28/02/2026 21:30", DateFormatter2.formatTimestamp(RuntimeEnvironment.getApplication(), DateFormatter2.parse("2026-03-01 02:30:00").getTime()));
        assertEquals("2026-03-01 02:30:00", DateFormatter2.convertToTimestamp("12", "2026-02-28 21:30:00"));
        assertEquals("09:05", DateFormatter2.formatTime(RuntimeEnvironment.getApplication(), "9:05", "H:mm", "America/New_York"));
    }
}
