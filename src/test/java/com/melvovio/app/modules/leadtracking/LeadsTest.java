/*
 * Robolectric tests of lead scanning and the leads lists. openLeads starts the launcher, can
 * insert unsynced local leads, writes a session straight into the usersession preferences and
 * opens the Leads menu entry. openScanner then taps add and hosts the scanner activity from its
 * recorded intent. scan reaches the scanner's camera by reflection and feeds it a preview frame
 * holding a QR image, so the scanner's own decoding runs. Tests check the local leads table,
 * server rows, dialogs, toasts and started intents; codes built from System.nanoTime keep each
 * test's leads apart.
 */
package com.melvovio.app.modules.leadtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.modules.help.HelpFragment;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.BaseScannerFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.forms.FormField;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Lead scanning (module 91) and the leads list, from the app's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest extends AppTest {

    /**
     * A vCard 3.0 text scanned as a lead code. The tests expect its FN as the lead's name and
     * "TITLE, ORG" as the detail's second line.
     */
    static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Hanna Peeters\nORG:Acme\nTITLE:Buyer\nEMAIL:hanna@acme.example\nTEL:+3212345678\nEND:VCARD\n";

    private BaseLauncher launcher;

    /** The app started on the sample event, the user signed in, the Leads module opened. */
    private LeadTrackingFragment openLeads(String userId, String role, String email, String... leadsScannedOffline) throws Exception {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // Each code becomes a local lead with synced "0", a guid derived from the code, and event
        // 3001. It is written before the session, so the module finds it unsent when it opens.
        for (String code : leadsScannedOffline) {
            android.content.ContentValues lead = new android.content.ContentValues();
            lead.put("guid", code + "-guid");
            lead.put("userid", userId);
            lead.put("eventid", "3001");
            lead.put("scannedcode", code);
            lead.put("synced", "0");
            lead.put("deleted", "0");
            lead.put("timestampcreated", "2026-12-10 09:00:00");
            DatabaseHelper.insertRow("leads", lead);
        }
        // The session is written directly as JSON (user id, event and role) plus the email. commit
        // is synchronous, so the Leads screen opened next already sees it.
        launcher.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", new JSONObject().put("id", userId).put("eventid", "3001").put("role", role).toString())
                .putString("email", email).commit();
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // The adapter item itself is compared, so the entry must be the string "Leads".
            if ("Leads".equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        // The Leads entry shows a tab fragment whose first child is the user's own list. Waiting
        // for a child avoids indexing an empty fragment list.
        waitFor(() -> launcher.getContentFragment() instanceof LeadTabsFragment && launcher.getContentFragment().getChildFragmentManager().getFragments().size() > 0);
        return (LeadTrackingFragment) launcher.getContentFragment().getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Robolectric records started activities without starting them; this builds one from its
     * intent and sets it up.
     */
    private static TCActivity host(Intent intent) {
        return Robolectric.buildActivity(TCActivity.class, intent).setup().get();
    }

    /** The screen a tap opened: the started screen's class, or the one the app says is not in the build yet. */
    private String opened() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return next != null ? next.getStringExtra("clazz") : ShadowToast.getTextOfLatestToast();
    }

    private LeadScannerFragment openScanner() throws Exception {
        // The camera permission is granted before the scanner screen is created.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // User 10001 signs in as exhibitor; the add button starts the scanner screen.
        openLeads("10001", "exhibitor", "dirk@melvovio.example").getView().findViewById(com.dabpumps.d_events.R.id.add_button).performClick();
        TCActivity scannerHost = host(shadowOf(launcher).getNextStartedActivity());
        return (LeadScannerFragment) scannerHost.getContentFragment();
    }

    /** Shows the code to the camera: a preview frame with the code's QR image; returns the message shown. */
    private String scan(LeadScannerFragment scanner, String code) throws Exception {
        // 300 ms of main-looper time lets the scanner set up its camera before the frame is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The camera is kept in a private field of BaseScannerFragment, so it is read by
        // reflection.
        Field field = BaseScannerFragment.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR image is drawn at the preview size, so one matrix cell maps to one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // This is a YUV 4:2:0 frame: a full luminance plane followed by chroma at half its size.
        // At 640 × 480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        // The current message view is kept, so the wait below can tell when the scanner has
        // replaced it.
        View before = scanner.container.getChildAt(0);
        shadowOf(camera).invokePreviewCallback(frame);
        // The result counts only after the message view has changed and the progress dialog has
        // closed, that is, once the lead was handled.
        waitFor(() -> scanner.container.getChildAt(0) != before && !scanner.progressDialog.isShowing());
        return ((TextView) scanner.container.getChildAt(0)).getText().toString();
    }

    @Test
    public void scanningBadgesAndCardsStoresAndSendsLeads() throws Exception {
        LeadScannerFragment scanner = openScanner();

        // A badge code of a known registrant must show the registrant's name. The lead is stored
        // with the registrant id, marked synced and found on the server under the same guid.
        assertEquals("Eva Claes has been scanned", scan(scanner, "REG10002"));
        DbRow lead = DatabaseHelper.findFirst("leads", "scannedcode", "REG10002");
        assertEquals("10002", lead.get("scannedregistrantid"));
        assertEquals("1", lead.get("synced"));
        assertTrue(server.rows("leads").stream().anyMatch(l -> l.optString("guid").equals(lead.get("guid"))));

        // Scanning the same code again is refused, and no second row is stored.
        assertEquals("Already scanned", scan(scanner, "REG10002"));
        assertEquals(1, DatabaseHelper.countWhere("leads", "scannedcode", "REG10002"));

        // A vCard lead is announced by its FN name.
        assertEquals("Hanna Peeters has been scanned", scan(scanner, VCARD));
        // The column argument carries an extra condition. It finds the local lead with no
        // registrant id whose guid is the newest server lead's, and that lead's scanned code must
        // be the whole vCard text.
        assertEquals(VCARD, DatabaseHelper.findFirst("leads", "scannedregistrantid IS NULL AND guid", server.rows("leads").get(server.rows("leads").size() - 1).optString("guid")).get("scannedcode"));

        // a code of nobody: kept as it is, shown as it is
        assertEquals("XQ-77 has been scanned", scan(scanner, "XQ-77"));
        assertFalse(DatabaseHelper.findFirst("leads", "scannedcode", "XQ-77").hasValue("scannedregistrantid"));
    }

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case. The first
     * match is returned, or null when nothing matches.
     */
    private static View find(View screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void withTheUsersLeadFormTheLeadFormOpensWithTheScannedCodeAndSendsIt() throws Exception {
        LeadScannerFragment scanner = openScanner();
        // The sign-in happens after the scanner is open, and the assertion expects login to return
        // null.
        assertNull(UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false)); // his lead form: 7002
        // nanoTime gives a code that no earlier run left on the server.
        String code = "F-" + System.nanoTime();
        scan(scanner, code);
        // The scan starts the lead form from the scanner's activity.
        TCActivity form = host(shadowOf(scanner.getActivity()).getNextStartedActivity());
        assertEquals("Lead form", form.getToolbar().getTitle());
        View fields = form.getContentFragment().getView();
        // The label sits inside a FormField; walking up from it reaches the field's own edit text.
        ViewParent company = find(fields, "Company").getParent();
        while (!(company instanceof FormField)) company = company.getParent();
        ((EditText) ((View) company).findViewById(com.dabpumps.d_events.R.id.edittext)).setText("Acme");
        find(fields, "Send a brochure").performClick();
        // Submitting must send a submission of form 7002 tied to the scanned code and then close
        // the form.
        fields.findViewById(com.dabpumps.d_events.R.id.submit).performClick();
        try {
            waitFor(() -> server.rows("formsubmissions").stream().anyMatch(s -> s.optString("leadcode").equals(code) && s.optString("formid").equals("7002")
                    && s.optString("fields").contains(code))); // its lead field holds the scanned code too
            assertTrue(form.isFinishing());
        } finally {
            // Both the submission and the lead from the scan are deleted, so later runs do not see
            // them.
            server.rows("formsubmissions").removeIf(s -> s.optString("leadcode").equals(code));
            server.rows("leads").removeIf(l -> l.optString("scannedcode").equals(code));
        }
    }

    @Test
    public void aTypedCodeIsScannedToo() throws Exception {
        LeadScannerFragment scanner = openScanner();
        TextView input = scanner.getView().findViewById(com.dabpumps.d_events.R.id.code_input);
        String code = "T-" + System.nanoTime();
        input.setText(code);
        // The Done action must submit the typed code just as a scanned one would be.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Waits for the lead to be synced and the progress dialog to close before reading the
        // message.
        waitFor(() -> "1".equals(DatabaseHelper.findFirst("leads", "scannedcode", code).get("synced")) && !scanner.progressDialog.isShowing());
        assertEquals(code + " has been scanned", ((TextView) scanner.container.getChildAt(0)).getText().toString());
    }

    @Test
    public void aCodeEnteredWhileTheLastIsBeingSentIsAddedToo() throws Exception {
        LeadScannerFragment scanner = openScanner();
        String first = "A-" + System.nanoTime();
        String second = "B-" + System.nanoTime();
        // The second code comes in while the first is still being handled; both must end up stored
        // and synced.
        scanner.onCodeEntered(first);
        scanner.onCodeEntered(second);
        waitFor(() -> "1".equals(DatabaseHelper.findFirst("leads", "scannedcode", first).get("synced"))
                && "1".equals(DatabaseHelper.findFirst("leads", "scannedcode", second).get("synced")));
    }

    @Test
    public void leadsScannedOfflineAreSentBySync() throws Exception {
        String code = "OFF-" + System.nanoTime();
        // User 10003 opens the module with one unsynced lead. Opening it must send that lead to
        // the server and then mark it synced locally.
        openLeads("10003", "exhibitor", "frank@datalab.example", code);
        waitFor(() -> server.rows("leads").stream().anyMatch(l -> l.optString("scannedcode").equals(code)));
        waitFor(() -> "1".equals(DatabaseHelper.findFirst("leads", "scannedcode", code).get("synced")));
    }

    @Test
    public void helpExplainsScanning() throws Exception {
        LeadScannerFragment scanner = openScanner();
        // Options item 65 opens the help screen in a new activity.
        scanner.onOptionsItemSelected(new RoboMenuItem(65));
        TCActivity help = host(shadowOf(scanner.getActivity()).getNextStartedActivity());
        assertTrue(help.getContentFragment() instanceof HelpFragment);
        android.view.ViewGroup sections = help.getContentFragment().getView().findViewById(com.dabpumps.d_events.R.id.content);
        // The help screen has five sections: the first is titled Connection, and the last hides
        // its separator line.
        assertEquals(5, sections.getChildCount());
        assertEquals("Connection", ((TextView) sections.getChildAt(0).findViewById(com.dabpumps.d_events.R.id.title)).getText().toString());
        assertEquals(View.GONE, sections.getChildAt(4).findViewById(com.dabpumps.d_events.R.id.line).getVisibility());
    }

    /**
     * A server lead row whose id equals its guid, for event 3001, synced and not deleted.
     */
    private static JSONObject lead(String guid, String userId, String code) throws Exception {
        return new JSONObject().put("id", guid).put("guid", guid).put("eventid", "3001").put("userid", userId).put("scannedcode", code)
                .put("isdeleted", "0").put("deleted", "0").put("synced", "1").put("timestampcreated", "2026-12-10 10:00:00");
    }

    @Test
    public void leadsListSyncsMailsAndOpensLeads() throws Exception {
        // Upserts keyed by guid replace rows left by earlier runs instead of adding copies. User
        // 10002 gets a registrant lead, a vCard lead and an unknown code; user 10003 gets one
        // lead.
        server.upsert("leads", lead("g-1", "10002", "REG10003").put("scannedregistrantid", "10003"), "guid");
        server.upsert("leads", lead("g-2", "10002", VCARD), "guid");
        server.upsert("leads", lead("g-3", "10002", "XQ-78"), "guid");
        server.upsert("leads", lead("g-4", "10003", "REG10001"), "guid");
        // With role "exhibitor admin" the Leads tabs get a second list, whose count must match
        // every server lead.
        LeadTrackingFragment mine = openLeads("10002", "exhibitor admin", "eva@gentech.example");
        // Waiting for g-4, a lead of another user, shows that the sync downloads more than this
        // user's leads.
        waitFor(() -> DatabaseHelper.countWhere("leads", "guid", "g-4") == 1 && mine.getListAdapter() != null);
        // A server registrant row is stored locally; the registrant lead's title is checked
        // against a name further down.
        com.melvovio.app.utils.JsonStore.storeRegistrant(server.rows("registrant").get(2));
        waitFor(() -> launcher.getContentFragment().getChildFragmentManager().getFragments().size() == 2);
        LeadTrackingFragment all = (LeadTrackingFragment) launcher.getContentFragment().getChildFragmentManager().getFragments().get(1);
        waitFor(() -> { // a leads sync left running by the test before empties the table for a moment
            mine.onResume();
            all.onResume();
            // The user's list must hold exactly its three leads, and the second list every server
            // lead.
            return mine.getListAdapter().getCount() == 3 && all.getListAdapter().getCount() == server.rows("leads").size();
        });

        mine.getView().findViewById(com.dabpumps.d_events.R.id.email_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != mine.progressDialog); // the opening sync may close the progress dialog before the answer
        // The mail request must reach the server with the user's address, and the dialog must
        // confirm it.
        assertTrue(server.rows("leadmails").stream().anyMatch(m -> m.optString("email").equals("eva@gentech.example")));
        assertEquals("Your leads have been sent by e-mail", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        ListView list = mine.getListView();
        // Positions are found by guid because the list order is not checked; -1 means a lead was
        // not listed.
        int registrant = -1, vcard = -1, other = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String id = ((com.melvovio.app.utils.Attendee) list.getItemAtPosition(i)).getId();
            if (id.equals("g-1")) registrant = i;
            if (id.equals("g-2")) vcard = i;
            if (id.equals("g-3")) other = i;
        }
        assertEquals("Frank Goossens", ((com.melvovio.app.utils.Attendee) list.getItemAtPosition(registrant)).getTitle());
        // A registrant lead opens the attendee detail and an unknown code the general detail, as
        // named by the clazz extra of the started intent.
        list.performItemClick(null, registrant, registrant);
        assertTrue(opened().endsWith("AttendeeDetailFragment"));
        list.performItemClick(null, other, other);
        assertTrue(opened().endsWith("GeneralDetailFragment"));
        // A vCard lead opens the vCard detail, which shows the card's name and "title, org".
        list.performItemClick(null, vcard, vcard);
        Intent card = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigator.VCARD_DETAIL, card.getStringExtra("clazz"));
        Fragment detail = host(card).getContentFragment();
        assertEquals("Hanna Peeters", ((TextView) detail.getView().findViewById(com.dabpumps.d_events.R.id.name)).getText().toString());
        assertEquals("Buyer, Acme", ((TextView) detail.getView().findViewById(com.dabpumps.d_events.R.id.sub)).getText().toString());
    }

    @Test
    public void mailingLeadsChecksTheAddress() throws Exception {
        // The stored address has no at sign, and sending must end in the error dialog.
        LeadTrackingFragment mine = openLeads("10001", "exhibitor", "dirk-at-example");
        mine.sendLeadsByEmail();
        waitFor(() -> ShadowDialog.getLatestDialog() != mine.progressDialog); // the opening sync may close the progress dialog before the answer
        assertEquals("Something wrong", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A plain exhibitor has only the one lead list.
        assertEquals(1, launcher.getContentFragment().getChildFragmentManager().getFragments().size());

        // With an empty stored email, sending opens the email dialog instead.
        launcher.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putString("email", "").commit();
        mine.sendLeadsByEmail();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EmailDialog);
    }
}
