/*
 * Checks that the launcher, once its menu has filled from the server, shows the event's title and
 * has one menu entry per launcher row that is not inactive, in the order probed at positions 0, 2
 * and 19.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.melvovio.app.modules.launcher.BaseLauncher;

@RunWith(RobolectricTestRunner.class)
public class TCActivityTest extends AppTest {

    @Test
    public void startShowsTheEventsLaunchersFromTheServer() throws Exception {
        TCActivity activity = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        ListView menu = activity.getNavigationMenu();
        waitFor(() -> menu.getCount() > 0);

        assertEquals("Melvovio Expo 2026", String.valueOf(activity.getSupportActionBar().getTitle()));
        // A row counts as active unless its active field is exactly "0"; a row with no active key
        // counts too, because optString gives an empty string for it.
        assertEquals(server.rows("launchers").stream().filter(row -> !"0".equals(row.optString("active"))).count(), menu.getCount());
        assertEquals("Exhibitors", menu.getItemAtPosition(0));
        assertEquals("Sessions", menu.getItemAtPosition(2));
        assertEquals("Voting", menu.getItemAtPosition(19));
    }
}
