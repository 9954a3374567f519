/*
 * Robolectric tests of the profile screen. Unlike the other module tests, it extends AppTest and
 * signs in itself: signIn builds the launcher, waits for the menu and logs the sample user in, and
 * openMenuEntry clicks the "My profile" row. Screens started from the profile are built into
 * activities with host(). opened() reports the started screen's class, or the latest toast when
 * nothing started. The tests cover the push switch, the navigation cells, logout with and without
 * unsynced checkins, the status, the interests and the profile edit, several of them checking both
 * the local tables and the server rows.
 */
package com.melvovio.app.modules.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile (module 90), status and interests, from the app's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /**
     * Set by signIn; each test builds a fresh launcher.
     */
    private BaseLauncher launcher;

    /** The app started on the sample event, the sample user signed in. */
    private void signIn() throws Exception {
        // The menu fills after setup, so sign-in waits for it to have rows.
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // The test expects login to return null here.
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", true, false));
    }

    private ProfileFragment openProfile() throws Exception {
        signIn();
        return openMenuEntry();
    }

    private ProfileFragment openMenuEntry() throws Exception {
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // The loop does not stop at a match, so every row titled "My profile" gets a click.
            if ("My profile".equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        waitFor(() -> launcher.getContentFragment() instanceof ProfileFragment);
        return (ProfileFragment) launcher.getContentFragment();
    }

    private static TCActivity host(Intent intent) {
        return Robolectric.buildActivity(TCActivity.class, intent).setup().get();
    }

    /** The screen a tap opened: the started screen's class, or the one the app says is not in the build yet. */
    private String opened() {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The toast branch covers taps that start no activity.
        return next != null ? next.getStringExtra("clazz") : ShadowToast.getTextOfLatestToast();
    }

    /** The first cell of one of the screen's sections. */
    private static View cell(View root, int container) {
        // The first child of the LinearLayout with the given id, or null when it has none.
        return ((LinearLayout) root.findViewById(container)).getChildAt(0);
    }

    @Test
    public void myProfileShowsTheUserAndTogglesPush() throws Exception {
        signIn();
        DatabaseHelper.deleteAllRows("pushtoken"); // the server's choices of an earlier run came with the event
        ContentValues token = new ContentValues();
        token.put("id", "PT1");
        token.put("eventid", "3001");
        token.put("token", "device-token");
        token.put("enabled", "1");
        // An enabled token for event 3001 makes the push switch start out checked.
        DatabaseHelper.insertRow("pushtoken", token);
        View root = openMenuEntry().getView();

        assertEquals("Dirk Wouters", ((TextView) root.findViewById(R.id.name)).getText().toString());
        assertEquals("Melvovio", ((TextView) root.findViewById(R.id.company)).getText().toString());
        assertEquals("REG10001", ((TextView) root.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) root.findViewById(R.id.barcode)).getDrawable());
        TextView interests = ((LinearLayout) root.findViewById(R.id.container_1)).getChildAt(0).findViewById(R.id.hint);
        assertEquals("Pumps", interests.getText().toString());

        SwitchCompat push = root.findViewById(R.id.switchview);
        assertTrue(push.isChecked());
        push.setChecked(false);
        // Unchecking the switch turns push off locally for event 3001 and marks server token PT1
        // with isdisabled "1".
        waitFor(() -> !PushUtil.isPushEnabled("3001"));
        assertTrue(server.rows("pushtoken").stream().anyMatch(t -> t.optString("id").equals("PT1") && t.optString("isdisabled").equals("1")));

        cell(root, R.id.container_4).performClick();
        // Only the simple class name after the last '.' is compared; for "a.b.C" the suffix is
        // "C".
        assertTrue(opened().endsWith(Navigator.SETTINGS_PAGE.substring(Navigator.SETTINGS_PAGE.lastIndexOf('.') + 1)));
        cell(root, R.id.container_2).performClick();
        assertTrue(opened().endsWith(Navigator.TRAVEL_DETAILS_PAGE.substring(Navigator.TRAVEL_DETAILS_PAGE.lastIndexOf('.') + 1)));
        cell(root, R.id.container_0).performClick();
        assertTrue(opened().endsWith(Navigator.REQUEST_TITLE.substring(Navigator.REQUEST_TITLE.lastIndexOf('.') + 1)));

        // logout: asked first, then the sign-in screen
        cell(root, R.id.container_6).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        // After confirming, the session has ended and the Login activity was started.
        assertFalse(UserSession.isLoggedIn(launcher));
        assertEquals("com.melvovio.app.modules.launcher.Login", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusIsSavedFromAPresetOrFreeText() throws Exception {
        ((LinearLayout) openProfile().getView().findViewById(R.id.container_1)).getChildAt(1).performClick();
        TCActivity screen = host(shadowOf(launcher).getNextStartedActivity());
        StatusFragment status = (StatusFragment) screen.getContentFragment();
        TextView busy = status.getView().findViewById(R.id.preset_3);
        busy.performClick();
        // Tapping a preset copies its text into the input. The appended words and options item 1
        // then save the combined text.
        assertEquals(busy.getText().toString(), status.statusInput.getText().toString());
        String mood = busy.getText() + " until noon";
        status.statusInput.append(" until noon");
        status.onOptionsItemSelected(new RoboMenuItem(1));
        // The wait ends once the local mood row for user 10001 has an id.
        waitFor(() -> DatabaseHelper.findFirst("mood", "registrantid", "10001").has("id"));
        assertEquals(mood, DatabaseHelper.findFirst("mood", "registrantid", "10001").get("name"));
        assertTrue(server.rows("mood").stream().anyMatch(m -> m.optString("registrantid").equals("10001") && m.optString("name").equals(mood)));
    }

    @Test
    public void interestsAreAddedAndDeletedOnTheServer() throws Exception {
        ((LinearLayout) openProfile().getView().findViewById(R.id.container_1)).getChildAt(0).performClick();
        TCActivity screen = host(shadowOf(launcher).getNextStartedActivity());
        InterestsFragment interests = (InterestsFragment) screen.getContentFragment();
        ViewGroup chips = interests.getView().findViewById(R.id.flexbox);
        // The user starts with one interest chip, row 9101, which the test writes back at its end.
        assertEquals(1, chips.getChildCount());

        TextView input = interests.getView().findViewById(R.id.et_interests);
        // Comma-separated input adds two interests: 1 + 2 = 3 chips, and three server rows for the
        // user.
        input.setText("Valves, Motors");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> chips.getChildCount() == 3);
        assertEquals(3, server.rows("interests").stream().filter(i -> i.optString("registrantid").equals("10001")).count());

        // edit mode: a tap on a chip deletes its interest
        interests.onOptionsItemSelected(new RoboMenuItem(1));
        // In edit mode, a click on chip 0 deletes interest 9101. It is flagged isdeleted "1"
        // locally and removed from the server.
        chips.getChildAt(0).performClick();
        waitFor(() -> chips.getChildCount() == 2);
        assertEquals("1", DatabaseHelper.findFirst("interests", "id", "9101").get("isdeleted"));
        assertFalse(server.rows("interests").stream().anyMatch(i -> i.optString("id").equals("9101")));

        // an interest the server doesn't have: its message, the interest stays
        server.rows("interests").clear();
        chips.getChildAt(0).performClick();
        waitFor(() -> "interest not found".equals(ShadowToast.getTextOfLatestToast()));
        // With the server rows cleared, the delete fails with a toast and both chips stay. The
        // upsert afterwards restores row 9101 for later tests.
        assertEquals(2, chips.getChildCount());
        server.upsert("interests", new JSONObject("{\"id\":\"9101\",\"eventid\":\"3001\",\"registrantid\":\"10001\",\"name\":\"Pumps\",\"isdeleted\":\"0\"}"));
    }

    @Test
    public void logoutWithUnsyncedCheckinsAsksFirst() throws Exception {
        View root = openProfile().getView();
        waitFor(() -> DatabaseHelper.countWhere("checkins", "from_downloader", "1") > 0); // the app's sync of the event is done
        ContentValues checkin = new ContentValues();
        checkin.put("id", "C1");
        checkin.put("eventid", "3001");
        checkin.put("synced", "0");
        checkin.put("deleted", "0");
        // An unsynced checkin makes logout ask twice. The first confirmation leaves the user
        // signed in; the second signs them out.
        DatabaseHelper.insertRow("checkins", checkin);
        cell(root, R.id.container_6).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        assertTrue(UserSession.isLoggedIn(launcher));
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        assertFalse(UserSession.isLoggedIn(launcher));
    }

    @Test
    public void editProfileSavesFieldsAndPictureWithProfileUpdate() throws Exception {
        ((LinearLayout) openProfile().getView().findViewById(R.id.container_0)).getChildAt(0).performClick();
        TCActivity screen = host(shadowOf(launcher).getNextStartedActivity());
        EditProfileFragment edit = (EditProfileFragment) screen.getContentFragment();
        TextView firstName = edit.getView().findViewById(R.id.et_firstname);
        assertEquals("Dirk", firstName.getText().toString());
        firstName.setText("Dirk-Jan");

        // the camera writes its picture where the screen asked (EXTRA_OUTPUT) and answers OK
        java.lang.reflect.Method imagePath = EditProfileFragment.class.getDeclaredMethod("getImagePath");
        // getImagePath is private, so reflection reads the file path. A 1600×1200 PNG is written
        // there before the OK result is delivered, as if from the camera.
        imagePath.setAccessible(true);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream((String) imagePath.invoke(edit))) {
            android.graphics.Bitmap.createBitmap(1600, 1200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.onActivityResult(0, android.app.Activity.RESULT_OK, null);

        // The options item with id Menu.FIRST + 768 is selected, after which the screen is
        // expected to finish.
        edit.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 768));
        // me is the server's own row object, so it reflects the update once the screen finishes.
        // The finally block puts the first name back and drops the picture even when an assertion
        // fails.
        JSONObject me = server.rows("registrant").stream().filter(r -> r.optString("id").equals("10001")).findFirst().get();
        try {
            waitFor(screen::isFinishing);
            assertEquals("Dirk-Jan", me.optString("firstname"));
            assertTrue(me.optString("picture").endsWith("bytes)"));
            assertEquals("Dirk-Jan", DatabaseHelper.findFirst("registrant", "id", "10001").get("firstname"));
        } finally {
            me.put("firstname", "Dirk").remove("picture");
        }
    }
}
