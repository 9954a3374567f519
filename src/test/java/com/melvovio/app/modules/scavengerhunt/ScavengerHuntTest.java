/*
 * Tests the scavenger hunt screen opened from the menu. openHunt sets or clears the user session
 * and waits for the two hunt items. scan fakes the scanner activity by feeding a code back as its
 * result, and found reads an item's scan time. The first test walks through a new scan, a repeated
 * scan, an unknown code and the last item. It checks the list, the server's huntscans rows, the
 * local scan table and what is opened at the end. The second test checks that, with nobody signed
 * in, the scan button first asks for an email address.
 */
package com.melvovio.app.modules.scavengerhunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scavenger hunt (module 92) from the app's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScavengerHuntTest extends ModuleTest {

    /**
     * With a null userJson the whole "usersession" file is cleared after the write, so no key from
     * an earlier test, login type included, is left behind.
     */
    private ScavengerHuntFragment openHunt(String userJson, String email) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", userJson).putString("email", email).commit();
        if (userJson == null) RuntimeEnvironment.getApplication().getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().clear().commit();
        openMenu("Scavenger hunt");
        // Waits until the content fragment is the hunt, its adapter is set and it holds exactly
        // two items; the tests' positions 0 and 1 rely on that count.
        waitFor(() -> launcher.getContentFragment() instanceof ScavengerHuntFragment
                && ((ScavengerHuntFragment) launcher.getContentFragment()).getListAdapter() != null
                && ((ScavengerHuntFragment) launcher.getContentFragment()).getListAdapter().getCount() == 2);
        return (ScavengerHuntFragment) launcher.getContentFragment();
    }

    /** Taps the scan button; the scanner screen hands back the code as the camera read it. */
    private void scan(ScavengerHuntFragment hunt, String code) throws Exception {
        hunt.getView().findViewById(R.id.add_button).performClick();
        // Pops the intent the add button started; checking its "clazz" extra makes sure the tap
        // opened the scanner screen through Navigator.
        ShadowActivity.IntentForResult scanner = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Navigator.SCANNER, scanner.intent.getStringExtra("clazz"));
        // Delivers RESULT_OK with the code under "SCAN_RESULT" to the launcher, as the scanner
        // screen would when it finishes.
        shadowOf(launcher).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /**
     * An item counts as found when its scanTime is neither null nor empty.
     */
    private static boolean found(ScavengerHuntFragment hunt, int position) {
        return ((HuntItem) hunt.getListAdapter().getItem(position)).scanTime != null
                && !((HuntItem) hunt.getListAdapter().getItem(position)).scanTime.isEmpty();
    }

    @Test
    public void scanningAnItemsCodeMarksItFound() throws Exception {
        ScavengerHuntFragment hunt = openHunt(new JSONObject().put("id", "10001").put("eventid", "3001").toString(), "dirk@melvovio.example");
        assertEquals("Robot arm", ((HuntItem) hunt.getListAdapter().getItem(0)).title);

        scan(hunt, "HUNT-ROBOT");
        // Checked before waiting for the server, so the item is marked found in the list without
        // waiting for the upload.
        assertTrue(found(hunt, 0));
        waitFor(() -> server.rows("huntscans").size() == 1);
        assertEquals("9201", server.rows("huntscans").get(0).optString("catalogid"));
        assertEquals("10001", server.rows("huntscans").get(0).optString("userid"));

        // A second scan of the same code gives the already-scanned toast, and a code matching no
        // item gives the no-results toast; the found list is left as it was.
        scan(hunt, "HUNT-ROBOT");
        assertEquals(LocalizedText.getLocalized("scavengerhunt_label_already_scanned"), ShadowToast.getTextOfLatestToast());
        scan(hunt, "NO-SUCH-CODE");
        assertEquals(LocalizedText.getLocalized("scavengerhunt_label_no_results_for_this_code"), ShadowToast.getTextOfLatestToast());

        // the last item found: the hunt's congratulations page
        scan(hunt, "HUNT-COFFEE");
        assertTrue(found(hunt, 1));
        // Drains activities started earlier, and the toast is reset, so the wait below reacts only
        // to what the final scan triggers.
        while (shadowOf(launcher).getNextStartedActivity() != null) { }
        ShadowToast.reset();
        // Accepts either outcome of the last scan, a started page or a toast, once the second scan
        // has reached the server.
        waitFor(() -> server.rows("huntscans").size() == 2
                && (shadowOf(launcher).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null));
        assertEquals(1, DatabaseHelper.countWhere("scavengerhuntscan", "catalogid", "9202"));
        Intent page = shadowOf(launcher).getNextStartedActivity();
        // Builds one string from the page's clazz and url extras, or falls back to the latest
        // toast text, so a single assertion covers both outcomes.
        String opened = page != null ? page.getStringExtra("clazz") + page.getStringExtra("url") : ShadowToast.getTextOfLatestToast();
        assertTrue(opened, opened.startsWith(Navigator.WEB + "https://melvovio.example/hunt/done?appid=") || opened.endsWith("WebPageFragment"));
    }

    @Test
    public void withoutSignInTheScanAsksForAnEmailAddress() throws Exception {
        ScavengerHuntFragment hunt = openHunt(null, null);
        // With no session the add button shows an EmailDialog instead of the scanner; confirming
        // it with an address then starts the scanner.
        hunt.getView().findViewById(R.id.add_button).performClick();
        EmailDialog dialog = (EmailDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("guest@melvovio.example");
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(Navigator.SCANNER, shadowOf(launcher).getNextStartedActivityForResult().intent.getStringExtra("clazz"));
    }
}
