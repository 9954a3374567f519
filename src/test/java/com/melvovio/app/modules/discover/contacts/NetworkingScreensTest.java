/*
 * Robolectric tests of the contacts screens. openPanel starts the launcher activity, signs in the
 * sample user and taps the Networking menu entry; each test then drives the panel's views by
 * clicks, touch events, menu items or typed text. Results are checked both on screen and in the
 * server rows inherited from AppTest. Tests that change those rows put them back in a finally
 * block, so the next test starts from the same data. Robolectric only records the screens opened
 * by startActivity, so the tests build a TCActivity from the recorded intent.
 */
package com.melvovio.app.modules.discover.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.AppTest;
import com.melvovio.app.modules.contacts.home.ContactRepository;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.LoopdSwipeAdapterView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The networking screens from the app's start: the contacts panel (menu entry Networking), discover, requests, contact detail. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingScreensTest extends AppTest {

    /**
     * Set by openPanel. Tests read the activities it started, so openPanel has to run before any
     * of them.
     */
    private BaseLauncher launcher;

    /** The sort order the screens chose is the repository's (static): later tests start with the shipped one. */
    @After
    public void resetSortOrder() {
        ContactRepository.Companion.setSortOrder("SORT_DEFAULT");
        // The default is reset as well, because choosing an order in the sort dialog also changes
        // the default, as the sort test asserts.
        ContactRepository.Companion.setDefaultSortOrder("SORT_DEFAULT");
    }

    /** The signed-in sample user opens Networking from the home menu: the panel lists the contacts. */
    private ContactsPanel openPanel() throws Exception {
        launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        ListView menu = launcher.getNavigationMenu();
        // The loop below only finds entries once the menu has some, so it waits for at least one.
        waitFor(() -> menu.getCount() > 0);
        UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false);
        for (int i = 0; i < menu.getCount(); i++) {
            // String.valueOf lets the label be compared whatever type the adapter item has. If no
            // entry is labelled Networking, the wait below never succeeds.
            if ("Networking".equals(String.valueOf(menu.getItemAtPosition(i)))) menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
        }
        waitFor(() -> launcher.getContentFragment() instanceof ContactsPanel);
        ContactsPanel panel = (ContactsPanel) launcher.getContentFragment();
        // cellCount stays 0 until the contacts list has an adapter with rows, so this waits for
        // the contacts to be loaded.
        waitFor(() -> cellCount(panel.getView().findViewById(R.id.recyclerViewMyContact)) > 0);
        return panel;
    }

    /** Waits with the clock going on (animations, delayed posts). */
    private static void waitWithTime(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each check first lets 100 ms of main-looper time pass, so posts delayed by the
            // panel's animation can run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static int cellCount(RecyclerView list) {
        // An adapter not yet set counts as zero cells, so waits on the count simply keep polling.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The cell of the contact named {@code name} in a laid-out list. */
    private static View cell(RecyclerView list, String name) {
        // A RecyclerView creates child views only after measure and layout. The fixed 1080 × 4000
        // px size makes every cell that fits in 4000 px a child; a name further down ends in the
        // AssertionError below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvContactName);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

    @Test
    public void discoveredPeopleAppearAndAreSentARequest() throws Exception {
        ContactsPanel panel = openPanel();
        View view = panel.getView();
        // The sample data holds one pending request. Waiting for the count "1" also makes sure the
        // panel has finished loading before the discover button is tapped.
        waitFor(() -> "1".contentEquals(((TextView) view.findViewById(R.id.tvContactRequestCount)).getText()));
        SlidingUpPanelLayout sliding = view.findViewById(R.id.slidingLayout);
        view.findViewById(R.id.discoverButton).performClick();
        // computeScroll drives the sliding panel's scroller on each check; the content fragment is
        // swapped only once the panel has moved.
        waitWithTime(() -> {
            sliding.computeScroll();
            return launcher.getContentFragment() instanceof DiscoveredContactsFragment;
        });
        RecyclerView discovered = launcher.getContentFragment().getView().findViewById(R.id.recyclerViewDiscoveredContact);
        // The sample data has three discoverable people.
        waitFor(() -> cellCount(discovered) == 3);
        try {
            cell(discovered, "Frank Goossens").findViewById(R.id.btnContactStatus).performClick();
            // Tapping the status button must send a request from the signed-in user 10001 to
            // contact 10003; the test polls the server rows until it arrives.
            waitFor(() -> server.rows("contactrequests").stream().anyMatch(r -> r.optString("fromid").equals("10001") && r.optString("toid").equals("10003")));
            // The cell is looked up again on every check, because the list may rebind and replace
            // the view after the request.
            waitFor(() -> LocalizedText.getLocalized("networking_label_request_sent").contentEquals(((TextView) cell(discovered, "Frank Goossens").findViewById(R.id.btnContactStatus)).getText()));
        } finally {
            // Removing the new request keeps the pending-request count at one for the other tests.
            server.rows("contactrequests").removeIf(r -> r.optString("fromid").equals("10001") && r.optString("toid").equals("10003"));
        }
    }

    /** The panel's request banner opens the request cards. */
    private TCActivity openRequests() throws Exception {
        ContactsPanel panel = openPanel();
        waitFor(() -> "1".contentEquals(((TextView) panel.getView().findViewById(R.id.tvContactRequestCount)).getText()));
        panel.getView().findViewById(R.id.viewContactRequest).performClick();
        // The banner's click starts an activity that Robolectric only records; the request screen
        // is built here from that intent.
        TCActivity requests = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> requests.findViewById(R.id.tvContactName) != null);
        // The first card must show the sender of the one pending request.
        assertEquals("Frank Goossens", ((TextView) requests.findViewById(R.id.tvContactName)).getText().toString());
        return requests;
    }

    /** A finger drags the top card {@code dx} pixels. */
    private static void swipe(View cards, float dx) {
        // The finger goes down at (150, 200), moves dx pixels sideways 50 ms later and lifts 100
        // ms after the down. The tests below show that a card dragged 250 px is removed and one
        // dragged -30 px stays.
        long time = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 200, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 150 + dx, 200, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 150 + dx, 200, 0));
    }

    /**
     * Returns null when no row has the id, which the tests use to see that a request was deleted.
     */
    private JSONObject request(String id) {
        return server.rows("contactrequests").stream().filter(r -> r.optString("id").equals(id)).findFirst().orElse(null);
    }

    @Test
    public void aRequestSwipedRightIsAccepted() throws Exception {
        TCActivity requests = openRequests();
        LoopdSwipeAdapterView cards = requests.findViewById(R.id.contactRequestsView);
        try {
            swipe(cards, 250);
            // A right swipe of 250 px accepts the request, which must turn row 7101's status to
            // connected.
            waitFor(() -> "connected".equals(request("7101").optString("status")));
            // With its only request handled, the screen shows its empty state, and the result
            // extra tells the screen that opened it to refresh.
            assertEquals(View.VISIBLE, requests.findViewById(R.id.tvNoContactRequests).getVisibility());
            assertEquals("RESULT_REFRESH", shadowOf(requests).getResultIntent().getStringExtra("KEY_RESULT"));
        } finally {
            // The status goes back to pending, so other tests still find one open request.
            server.upsert("contactrequests", request("7101").put("status", "pending"));
        }
    }

    @Test
    public void aRequestSwipedLeftIsDeniedAShortDragKeepsIt() throws Exception {
        TCActivity requests = openRequests();
        LoopdSwipeAdapterView cards = requests.findViewById(R.id.contactRequestsView);
        // A copy is taken before the swipe, since denying deletes the row and the finally block
        // has to put it back.
        JSONObject pending = new JSONObject(request("7101").toString());
        try {
            swipe(cards, -30);
            // A 30 px drag is too short to remove the card, so the adapter still holds it; the 250
            // px drag then removes it.
            assertEquals(1, cards.getAdapter().getCount());
            swipe(cards, -250);
            assertEquals(0, cards.getAdapter().getCount());
            waitFor(() -> request("7101") == null);
        } finally {
            // The row is reinserted at index 0 only when it is still missing, so a test that
            // stopped early leaves no duplicate.
            if (request("7101") == null) server.rows("contactrequests").add(0, pending);
        }
    }

    @Test
    public void aContactOpensWithItsDetailAndKeepsMyNote() throws Exception {
        ContactsPanel panel = openPanel();
        cell(panel.getView().findViewById(R.id.recyclerViewMyContact), "Eva Claes").performClick();
        // Tapping the cell starts the contact detail activity, which is built here from the
        // recorded intent.
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> "Eva Claes".contentEquals(((TextView) detail.findViewById(R.id.tv_contact_name)).getText()));
        ((EditText) detail.findViewById(R.id.editText_note)).setText("Met at the booth");
        try {
            // Menu item 777 must save the note. The text then has to show up both as a server note
            // and in the local note table under the contact's id 10002.
            shadowOf(detail).clickMenuItem(777);
            waitFor(() -> server.rows("usernotes").stream().anyMatch(n -> "Met at the booth".equals(n.optString("message"))));
            assertEquals("Met at the booth", DatabaseHelper.findFirst("note", "typeid", "10002").get("text"));
            ((EditText) detail.findViewById(R.id.editText_note)).setText("");
            // Saving an empty note must remove the server note, as the next wait requires.
            shadowOf(detail).clickMenuItem(777);
            waitFor(() -> server.rows("usernotes").stream().noneMatch(n -> "Met at the booth".equals(n.optString("message"))));
        } finally {
            // Deletes any note left with this text, whether the test passed or stopped early.
            server.rows("usernotes").removeIf(n -> "Met at the booth".equals(n.optString("message")));
        }
    }

    /** The contact's mail button writes to the contact, not to the signed-in user. */
    @Test
    public void theContactsMailButtonMailsTheContact() throws Exception {
        ContactsPanel panel = openPanel();
        cell(panel.getView().findViewById(R.id.recyclerViewMyContact), "Eva Claes").performClick();
        TCActivity detail = Robolectric.buildActivity(TCActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> "Eva Claes".contentEquals(((TextView) detail.findViewById(R.id.tv_contact_name)).getText()));
        detail.findViewById(R.id.image_view_email).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto address must be the shown contact's address, not the signed-in user's.
        assertEquals("mailto:eva@gentech.example", mail.getDataString());
    }

    @Test
    public void contactsSortExportAsCsvAndAreDeletedInEditMode() throws Exception {
        ContactsPanel panel = openPanel();
        // Options item 1 opens the sort dialog. Its third entry sorts by company, which also
        // becomes the default order.
        panel.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(ContactRepository.SORT_COMPANY, ContactRepository.Companion.getDefaultSortOrder());

        // The storage permission is granted before the export. Options item 2 opens the export
        // dialog, and its second entry must end in a CSV share intent.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        panel.onOptionsItemSelected(new RoboMenuItem(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/csv", share.getType());

        RecyclerView list = panel.getView().findViewById(R.id.recyclerViewMyContact);
        // The contact link is row 7102 of contactrequests. A copy is kept so the finally block can
        // restore it after the deletion.
        JSONObject contact = new JSONObject(request("7102").toString());
        try {
            // A long click puts the list in edit mode, where the same status button deletes the
            // contact. The list must then be empty, so the sample user has only this one contact.
            cell(list, "Eva Claes").performLongClick();
            cell(list, "Eva Claes").findViewById(R.id.btnContactStatus).performClick();
            waitFor(() -> request("7102") == null);
            waitFor(() -> cellCount(list) == 0);
        } finally {
            if (request("7102") == null) server.rows("contactrequests").add(contact);
        }
    }

    @Test
    public void aSearchWithoutResultsShowsTheEmptyStateAndOneWithResultsTheList() throws Exception {
        View view = openPanel().getView();
        EditText search = view.findViewById(R.id.searchView);
        // The filter runs as the text changes, so the visibilities are asserted right away without
        // waiting. A text with no match shows the empty-search view and hides the contact layout;
        // a matching text reverses both.
        search.setText("nobody by this name");
        assertEquals(View.VISIBLE, view.findViewById(R.id.emptySearchView).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.contactLayout).getVisibility());
        search.setText("Eva");
        assertEquals(View.GONE, view.findViewById(R.id.emptySearchView).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.contactLayout).getVisibility());
    }

    @Test
    public void whenNobodyIsDiscoverableThePanelClosesWithAMessage() throws Exception {
        ContactsPanel panel = openPanel();
        SlidingUpPanelLayout sliding = panel.getView().findViewById(R.id.slidingLayout);
        // With the flag removed from every registrant, the discover search finds nobody.
        server.rows("registrant").forEach(r -> r.remove("isdiscoverable"));
        try {
            panel.getView().findViewById(R.id.discoverButton).performClick();
            // The toast with the localized message must appear first. Then the sliding panel has
            // to fall back to collapsed, with the discover button visible again.
            waitWithTime(() -> {
                sliding.computeScroll();
                return LocalizedText.getLocalized("networking_msg_no_contact_discover").equals(ShadowToast.getTextOfLatestToast());
            });
            waitWithTime(() -> {
                sliding.computeScroll();
                return sliding.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
            });
            assertTrue(panel.getView().findViewById(R.id.discoverButton).isShown());
        } finally {
            // Every registrant gets "1" back, whatever value it held before the test.
            server.rows("registrant").forEach(r -> {
                try {
                    r.put("isdiscoverable", "1");
                } catch (org.json.JSONException e) {
                    // JSONObject.put declares a checked JSONException, which the lambda cannot
                    // throw, so it is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
