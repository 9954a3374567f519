/*
 * Loads the sample event through the application and then checks DateFormatter2 both ways: server
 * UTC strings and instants are shown as the event's local date and time, and a local time is
 * turned back into a server timestamp.
 */
package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server timestamps (UTC) shown in the time zone of the sample event (Europe/Brussels). */
@RunWith(RobolectricTestRunner.class)
public class DateFormatter2Test extends AppTest {

    @Test
    public void serverTimestampsShowInTheEventsTimeZone() throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable but can set an
        // element of one.
        boolean[] loaded = new boolean[1];
        TCApplication.getInstance().loadEvent(() -> loaded[0] = true);
        // loadEvent answers through its callback, so the test polls the flag before any conversion
        // runs.
        waitFor(() -> loaded[0]);
        // 23:30 UTC on 28 February is 00:30 on 1 March in Brussels (UTC+1 in winter), so the shown
        // date rolls over to the next day.
        assertEquals("01/03/2026", DateFormatter2.formatDate(RuntimeEnvironment.getApplication(), "2026-02-28 23:30:00"));
        assertEquals("01/03/2026 00:30", DateFormatter2.formatTimestamp(RuntimeEnvironment.getApplication(), DateFormatter2.parse("2026-02-28 23:30:00").getTime()));
        // The inverse of the line above: local 00:30 on 1 March goes back to 23:30 UTC on 28
        // February.
        assertEquals("2026-02-28 23:30:00", DateFormatter2.convertToTimestamp("3001", "2026-03-01 00:30:00"));
        // Parsed with the one-digit hour pattern "H:mm", the time comes out with a two-digit hour.
        assertEquals("09:05", DateFormatter2.formatTime(RuntimeEnvironment.getApplication(), "9:05", "H:mm", "Europe/Brussels"));
    }
}
