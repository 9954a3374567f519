/*
 * Covers checking in and out through the cell that CheckinUi adds and through the check-in module
 * screen. checkinCell starts the launcher, writes a session JSON into the usersession preferences,
 * waits until downloaded check-ins are stored and builds the cell into a bare LinearLayout.
 * serverActions and lastServerAction read the rows the server has received. The Before and After
 * hooks snapshot the server's checkins rows and drop any added during a test, so one test's
 * additions do not shift another's counts. Tests click the cell or feed codes to the scan input,
 * then poll the cell text, local synced flags, CheckInManager counts and server rows.
 */
package com.melvovio.app.modules.checkin.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.Cell;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Checking in and out with the check-in cell (as profile and session detail add it), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest extends AppTest {

    /**
     * Set by checkinCell, which must run before anything that reads it.
     */
    private BaseLauncher launcher;

    private List<JSONObject> serverCheckins;

    @Before
    public void keepServerCheckins() {
        // A copy of the list, so rows added later by the test do not end up in the snapshot.
        serverCheckins = new ArrayList<>(server.rows("checkins"));
    }

    @After
    public void giveBackServerCheckins() {
        // retainAll removes every row not in the snapshot, undoing additions made during the test.
        server.rows("checkins").retainAll(serverCheckins);
    }

    /** The app started on the sample event (check-in module 93 on, offline behaviour on), a registrant signed in: the check-in cell. */
    private Cell checkinCell(String registrantId, String scancode, String sessionId) throws Exception {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // The session is written straight into preferences instead of through login. It supplies
        // the registrant id, event 3001 and the badge scancode the cell uses, and commit stores it
        // before the cell is built.
        launcher.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
                .putString("user", new JSONObject().put("id", registrantId).put("eventid", "3001").put("scancode", scancode).toString()).commit();
        // the app's downloads of the event's registrants, then its check-ins: check-in works on the device first
        waitFor(() -> DatabaseHelper.countWhere("checkins", "from_downloader", "1") > 0);
        LinearLayout layout = new LinearLayout(launcher);
        // The cell is the layout's only child. With a session id, check-ins are recorded under
        // that session as parent, as the parentid lookups below show; with null, they are counted
        // at event level.
        CheckinUi.addCheckinCell(layout, "3001", sessionId, launcher, false, true, true);
        return (Cell) layout.getChildAt(0);
    }

    /**
     * Counts server rows whose scancode and action both match exactly.
     */
    private int serverActions(String scancode, String action) {
        int count = 0;
        for (JSONObject row : server.rows("checkins")) if (row.optString("scancode").equals(scancode) && row.optString("action").equals(action)) count++;
        return count;
    }

    @Test
    public void checkInAndOutUpdatesTheCellAndTheCount() throws Exception {
        Cell cell = checkinCell("10003", "REG10003", null);
        assertEquals("Check in", cell.titleView.getText().toString());
        // Counts are taken before the click, so the assertions compare deltas instead of depending
        // on rows already on the server.
        int checkins = serverActions("REG10003", "checkin");
        int checkouts = serverActions("REG10003", "checkout");

        cell.performClick();
        // The cell is disabled while its request runs. Waiting until it is enabled again with the
        // new title means the round trip finished.
        waitFor(() -> cell.titleView.getText().toString().equals("Check out") && cell.isEnabled());
        assertEquals(checkins + 1, serverActions("REG10003", "checkin"));
        // synced '1' marks a local row that has reached the server.
        assertEquals("1", DatabaseHelper.findFirst("checkins", "scancode", "REG10003").get("synced"));
        CheckInManager manager = new CheckInManager(launcher, "event", "3001");
        waitFor(() -> manager.getCheckInCount() == checkins + 2); // REG10001's sample check-in too

        cell.performClick();
        waitFor(() -> cell.titleView.getText().toString().equals("Check in") && cell.isEnabled());
        assertEquals(checkouts + 1, serverActions("REG10003", "checkout"));
        waitFor(() -> manager.getCheckOutCount() >= 1);
    }

    @Test
    public void checkOutAllChecksOutEverybodyCheckedIn() throws Exception {
        Cell cell = checkinCell("10002", "REG10002", "4001");
        cell.performClick();
        waitFor(() -> cell.titleView.getText().toString().equals("Check out"));
        CheckInManager manager = new CheckInManager(launcher, "session", "4001");
        // processPendingScans must check out everybody checked in to session 4001, so REG10002 is
        // no longer reported as checked in.
        manager.processPendingScans();
        assertTrue(!manager.isCheckedIn("REG10002"));
        // kept on the device (offline behaviour): the app's next sync of the event sends the check-outs first
        Robolectric.buildActivity(BaseLauncher.class).setup();
        // Passes only when the last server row for parent 4001, in list order, is a check-out.
        waitFor(() -> lastServerAction("4001").equals("checkout"));
    }

    private String lastServerAction(String parentId) {
        JSONObject last = null;
        for (JSONObject row : server.rows("checkins")) if (row.optString("parentid").equals(parentId)) last = row;
        // Keeps the last matching row in list order; callers rely on at least one row existing for
        // that parent.
        return last.optString("action");
    }

    @Test
    public void offlineCheckInsAreKeptAndSentWhenOnline() throws Exception {
        Cell cell = checkinCell("10001", "REG10001", "4002");
        ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app treat the device as offline for the click that
        // follows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int before = server.rows("checkins").size();
        cell.performClick();
        // Offline, the title switches without any wait, and the row is kept locally with synced
        // '0' while the server list keeps its size.
        assertEquals("Check out", cell.titleView.getText().toString());
        DbRow kept = DatabaseHelper.findFirst("checkins", "parentid", "4002");
        assertEquals("0", kept.get("synced"));
        assertEquals(before, server.rows("checkins").size());

        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Robolectric delivers this broadcast to registered receivers; afterwards the kept row
        // must turn synced '1' and the server must gain exactly one row.
        launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network is back
        waitFor(() -> "1".equals(DatabaseHelper.findFirst("checkins", "parentid", "4002").get("synced")));
        assertEquals(before + 1, server.rows("checkins").size());
    }

    /**
     * Types the code into the scan field, fires the Done action, and waits until a new result row
     * appears or the container holds 4 children. It returns the first child's text, where each
     * assertion expects the latest result.
     */
    private static String scan(CheckInFragment screen, String code) throws InterruptedException {
        ViewGroup results = screen.getView().findViewById(com.dabpumps.d_events.R.id.container);
        int before = results.getChildCount();
        EditText input = screen.getView().findViewById(com.dabpumps.d_events.R.id.code_input);
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> results.getChildCount() > before || results.getChildCount() == 4);
        return ((TextView) results.getChildAt(0)).getText().toString();
    }

    private static String counter(CheckInFragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theCheckInModuleScansBadgesInAndOutAndCounts() throws Exception {
        checkinCell("10001", "REG10001", null); // the staff member signed in, online
        ListView menu = launcher.getNavigationMenu();
        // Selects the module by its menu title. The fragment is swapped into the launcher, so the
        // wait below polls until it is attached and has a view.
        for (int i = 0; i < menu.getCount(); i++) if ("Check-in".equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        waitFor(() -> launcher.getContentFragment() instanceof CheckInFragment && launcher.getContentFragment().getView() != null);
        CheckInFragment screen = (CheckInFragment) launcher.getContentFragment();
        int checkins = serverActions("REG10002", "checkin");
        // counted on the device (offline behaviour): the downloaded sample check-in of REG10001
        waitFor(() -> counter(screen, com.dabpumps.d_events.R.id.checkins_total).equals("1"));

        // Result rows read as the person's name, a colon and the outcome.
        assertEquals("Eva Claes: Checked in", scan(screen, "REG10002"));
        assertEquals(checkins + 1, serverActions("REG10002", "checkin"));
        assertEquals("2", counter(screen, com.dabpumps.d_events.R.id.checkins_total));
        assertEquals("1", counter(screen, com.dabpumps.d_events.R.id.checkins_in));

        // After item 66, the same badge scanned again is recorded as checked out and the out
        // counter shows 1.
        screen.onOptionsItemSelected(new RoboMenuItem(66)); // check out
        assertEquals("Eva Claes: Checked out", scan(screen, "REG10002"));
        assertEquals("1", counter(screen, com.dabpumps.d_events.R.id.checkins_out));
        // An unknown code yields a result row with the code itself in place of a name.
        assertEquals("NOBODY: Invalid code", scan(screen, "NOBODY"));
    }

    @Test
    public void anUnknownBadgeIsRefused() throws Exception {
        // The session carries a scancode the server does not know. The click must end with an
        // error dialog and leave no local row for that code.
        Cell cell = checkinCell("10009", "NOBODY", null);
        cell.performClick();
        // Waiting on both the re-enabled cell and a dialog means the refusal was handled before
        // the message is read.
        waitFor(() -> cell.isEnabled() && ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid code", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, DatabaseHelper.countWhere("checkins", "scancode", "NOBODY"));
    }

    @Test
    public void helpExplainsCheckInScanning() throws Exception {
        checkinCell("10001", "REG10001", null);
        // Opens the help screen with the checkin screen key; the assertion counts the children of
        // its content layout.
        Navigator.open(launcher, new Intent().putExtra("screen", "checkin"), Navigator.SCREEN_INFO, "Help");
        TCActivity help = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(5, ((LinearLayout) help.getContentFragment().getView().findViewById(com.dabpumps.d_events.R.id.content)).getChildCount());
    }
}
