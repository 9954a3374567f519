/*
 * Drives the discoverable settings screen for a signed-in user and checks where each switch's
 * change ends up. The discoverable flag goes to both the local registrant row and the server's
 * row, while show-interest is read back only through ContactRepository. Each test calls signedIn
 * first, because it sets launcher, which open needs, and it waits until the registrants are stored
 * locally. The first test puts the server's flag back to "1" even on failure, and the offline test
 * expects it to still be "1".
 */
package com.melvovio.app.modules.discover.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.contacts.home.ContactRepository;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Networking: discoverable settings, saved on the server with registrant/updatediscoverable; showing interests. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest extends AppTest {

    /**
     * Set by signedIn and used by open as the activity that starts each screen; null until
     * signedIn runs.
     */
    private BaseLauncher launcher;

    /** The signed-in sample user at the event's home, with the event's registrants downloaded. */
    private void signedIn() throws Exception {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        ListView menu = launcher.getNavigationMenu();
        // Login starts only after the navigation menu has items, so it runs after the launcher's
        // own first load.
        waitFor(() -> menu.getCount() > 0);
        UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false);
        waitFor(() -> DatabaseHelper.countWhere("registrant", "id", "10003") > 0); // the event's registrants, as the app downloads them
    }

    private TCActivity open(Class<?> screen, String title) {
        Navigator.openScreen(launcher, new Intent(), screen, title);
        // Navigator only records the started intent on the launcher's shadow; building a
        // TCActivity from that intent and running setup is what creates the screen under test.
        return Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * Linear scan matching the string id; returns null when no row matches, so serverValue and the
     * finally block would then throw a NullPointerException.
     */
    private JSONObject serverRow(String table, String id) {
        for (JSONObject row : server.rows(table)) {
            if (row.optString("id").equals(id)) return row;
        }
        return null;
    }

    private String serverValue(String table, String id, String column) {
        return serverRow(table, id).optString(column);
    }

    @Test
    public void switchingDiscoverableOffSavesItOnTheServerAndInterestsLocally() throws Exception {
        signedIn();
        TCActivity settings = open(DiscoverableSettingsFragment.class, "Settings");
        CompoundButton discoverable = settings.findViewById(R.id.switchDiscoverable);
        // Precondition shared with the offline test: the sample registrant starts discoverable.
        assertTrue(discoverable.isChecked());
        try {
            discoverable.performClick();
            // The save is asynchronous, so the local row is polled first, and the server row is
            // read only once the local one says "0".
            waitFor(() -> "0".equals(DatabaseHelper.findFirst("registrant", "id", "10001").get("isdiscoverable")));
            assertEquals("0", serverValue("registrant", "10001", "isdiscoverable"));
            assertFalse(discoverable.isChecked());
            CompoundButton interests = settings.findViewById(R.id.switchShowInterest);
            assertTrue(interests.isChecked());
            interests.performClick();
            assertFalse(new ContactRepository(settings.getApplication()).isShowInterest());
        } finally {
            // Runs even when an assertion fails; put changes the row object found on the server in
            // place, and upsert writes it back with the flag at "1".
            server.upsert("registrant", serverRow("registrant", "10001").put("isdiscoverable", "1"));
        }
    }

    @Test
    public void offlineTheSwitchTurnsBackWithAMessage() throws Exception {
        signedIn();
        TCActivity settings = open(DiscoverableSettingsFragment.class, "Settings");
        CompoundButton discoverable = settings.findViewById(R.id.switchDiscoverable);
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as disconnected before the click, so the switch's save has no
        // connection.
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        discoverable.performClick();
        // The click unchecks the switch first; the wait ends when the switch has turned itself
        // back on.
        waitFor(() -> discoverable.isChecked());
        assertEquals("Please check your connection", ShadowToast.getTextOfLatestToast());
        assertEquals("1", serverValue("registrant", "10001", "isdiscoverable"));
    }
}
