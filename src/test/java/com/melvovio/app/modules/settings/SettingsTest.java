/*
 * Tests the settings screen and two screens next to it. start builds the launcher and waits for
 * its menu. openSettings signs in, opens My profile, taps the first row of container_4 and builds
 * the settings activity from the started intent. It keeps that activity in the settings field for
 * the result, preference and finishing checks. choose clicks a row by its text in the latest list
 * dialog. The push and Bluetooth tests build their screens directly from Navigator intents.
 */
package com.melvovio.app.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.profile.ProfileFragment;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.CurrencySymbol;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Extras;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings (from My profile): language, metric, logout; the per-event push switches and the device requirements pager, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private BaseLauncher start() throws Exception {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        // The launcher's menu fills asynchronously; an empty menu means the event data has not
        // arrived yet.
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        return launcher;
    }

    /** The settings page as My profile opens it, the sample user signed in. */
    private SettingsFragment openSettings() throws Exception {
        BaseLauncher launcher = start();
        // Signs in with the sample credentials; the test continues only when login returns null.
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", true, false));
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // Clicks every menu row whose text equals "My profile"; there is no break, so every
            // matching row is clicked.
            if ("My profile".equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        waitFor(() -> launcher.getContentFragment() instanceof ProfileFragment);
        ((LinearLayout) launcher.getContentFragment().getView().findViewById(R.id.container_4)).getChildAt(0).performClick();
        // Robolectric only records started activities, so the settings screen is built from the
        // intent the profile tap produced.
        settings = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        return (SettingsFragment) settings.getContentFragment();
    }

    /**
     * Set by openSettings and read by the tests for the result code, the result intent,
     * preferences and the finishing state.
     */
    private TCActivity settings;

    /**
     * Clicks each list item whose string form equals item, then idles the main looper so the
     * click's posted work runs before the caller asserts.
     */
    private static void choose(String item) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = list.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) shadowOf(list).clickOnItem(i);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void languageChangeReloadsTheTexts() throws Exception {
        View root = openSettings().getView();
        // Waits until the current language label has loaded, so the language change starts from a
        // known state.
        waitFor(() -> "English".equals(((TextView) root.findViewById(R.id.language)).getText().toString()));
        try {
            root.findViewById(R.id.lang).performClick();
            choose("Nederlands");
            assertEquals("nl", DeviceIds.getLanguage(settings, "3001"));
            waitFor(() -> "Algemeen kanaal".equals(LocalizedText.getLocalized("activityfeed_channel_general")));
            // After the language change the screen sets result code 415, with the REFRESH extra
            // true, for the activity that opened it.
            assertEquals(415, shadowOf(settings).getResultCode());
            assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(Extras.REFRESH, false));
        } finally {
            // Runs even when an assertion fails: it restores the language preference and reloads
            // the texts for the app and event, so later tests do not start in Dutch.
            DeviceIds.putPreference(settings, "language", "");
            LocalizedText.loadTexts(AppConfig2.appId, "3001");
        }
    }

    @Test
    public void metricChoiceIsStored() throws Exception {
        View root = openSettings().getView();
        root.findViewById(R.id.metric).performClick();
        // Takes the third entry of CurrencySymbol.all(), labelled for this context; choosing it
        // must store "GBP" and show the same label on the screen.
        String pound = CurrencySymbol.all().get(2).getLabel(settings);
        choose(pound);
        assertEquals("GBP", DeviceIds.getMetricUnit(settings).toString());
        assertEquals(pound, ((TextView) root.findViewById(R.id.metricunit)).getText().toString());
    }

    @Test
    public void logoutAsksFirstAndWithUnsyncedCheckinsAsksAgain() throws Exception {
        View root = openSettings().getView();
        waitFor(() -> DatabaseHelper.countWhere("checkins", "from_downloader", "1") > 0); // the app's sync of the event is done
        // An unsynced check-in for the event, with synced "0" and deleted "0", is what makes
        // logout ask a second time.
        ContentValues checkin = new ContentValues();
        checkin.put("id", "C2");
        checkin.put("eventid", "3001");
        checkin.put("synced", "0");
        checkin.put("deleted", "0");
        DatabaseHelper.insertRow("checkins", checkin);
        root.findViewById(R.id.logout).performClick();
        // The first confirmation does not sign out yet, because the unsynced check-in brings up a
        // second dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(UserSession.isLoggedIn(settings));
        // Confirming the second dialog signs out, sets result code 415 and finishes the settings
        // screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertFalse(UserSession.isLoggedIn(settings));
        assertEquals(415, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushSwitchesTurnAnEventsPushOffOnTheServer() throws Exception {
        BaseLauncher launcher = start();
        DatabaseHelper.deleteAllRows("pushtoken"); // the server's choices of an earlier run came with the event
        ContentValues token = new ContentValues();
        token.put("id", "PT2");
        token.put("eventid", "3001");
        token.put("token", "device-token");
        token.put("enabled", "1");
        // One enabled token for the event; the switch's starting state comes from this row.
        DatabaseHelper.insertRow("pushtoken", token);
        TCActivity screen = Robolectric.buildActivity(TCActivity.class, Navigator.intentFor(launcher, new Intent(), Navigator.PUSH_SETTINGS, "Push")).setup().get();
        ListView list = screen.getContentFragment().getView().findViewById(android.R.id.list);
        // Renders the first row straight from the adapter, with no layout pass needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Melvovio Expo 2026", ((TextView) row.findViewById(R.id.text)).getText().toString());
        SwitchCompat push = row.findViewById(R.id.switchView);
        assertTrue(push.isChecked());
        // Unticking must update the local token row to "0" and send it to the server with
        // isdisabled "1"; both checks wait on the asynchronous work.
        push.setChecked(false);
        waitFor(() -> DatabaseHelper.findFirst("pushtoken", "id", "PT2").get("enabled").equals("0"));
        assertTrue(server.rows("pushtoken").stream().anyMatch(t -> t.optString("id").equals("PT2") && t.optString("isdisabled").equals("1")));
    }

    @Test
    public void aModuleNeedingBluetoothAsksToTurnItOn() throws Exception {
        BaseLauncher launcher = start();
        ContentValues needs = new ContentValues();
        needs.put("bluetoothrequired", "1");
        // Marks launcher row 6001 as needing Bluetooth, so launchSettingsIfNeeded finds a
        // requirement for event 3001 and starts the device settings screen.
        DatabaseHelper.updateWhere("launchers", needs, "id = '6001'");
        PermissionPagerFragment.launchSettingsIfNeeded(launcher, "3001");
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigator.DEVICE_SETTINGS, next.getStringExtra("clazz"));
        TCActivity screen = Robolectric.buildActivity(TCActivity.class, next).setup().get();
        View root = screen.getContentFragment().getView();
        // With one requirement page the pager's indicator is hidden and the adapter holds a single
        // page.
        assertEquals(View.GONE, root.findViewById(R.id.pager).getVisibility());
        androidx.viewpager.widget.ViewPager pages = root.findViewById(R.id.viewerpager);
        assertEquals(1, pages.getAdapter().getCount());
        // The button on that only page starts the system Bluetooth settings.
        pages.getChildAt(0).findViewById(R.id.button).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
