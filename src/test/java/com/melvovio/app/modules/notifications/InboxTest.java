/*
 * Robolectric tests of the messages screen. The @Before signs a user in through shared preferences
 * and stores one conversation that lists that user. It then feeds two incoming chat messages
 * through the chat manager's store method: one plain message, and one flagged as a notification
 * with a path payload. Each test opens the "Messages" menu entry, picks a tab with page(), clicks
 * the first row and follows the activities that the click starts. The meeting tests set the
 * shipped and detail fields, which the @After reads.
 */
package com.melvovio.app.modules.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.google.gson.JsonParser;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.ModuleTest;
import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The inbox (module 64): the organizer's messages and the notifications the chat received, in two tabs. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest extends ModuleTest {

    /** The signed-in user, an organizer conversation of the event and what the chat stored of its channel. */
    @Before
    public void receiveMessages() throws Exception {
        // commit() writes the session synchronously, so user 10001 is in place before the
        // conversation and the messages below are stored for that user.
        TCApplication.getInstance().getSharedPreferences("usersession", 0).edit()
                .putString("user", "{\"id\":\"10001\",\"eventid\":\"3001\",\"firstname\":\"Dirk\"}").commit();
        // The participant list holds the signed-in user as joined. The last test deletes this row
        // to show that the first tab depends on it.
        JsonStore.store(new JSONObject("{\"id\":\"8101\",\"eventid\":\"3001\",\"name\":\"Melvovio Expo\",\"fromorganizer\":\"1\","
                + "\"participants\":[{\"registrantid\":\"10001\",\"status\":\"joined\"}]}"), "10001");
        // A plain message in conversation 8101. It is what the first tab counts as "Inbox (1)".
        receive("{\"messageBody\":\"Doors open at nine\",\"messageSenderId\":\"10900\",\"messageTimestamp\":\"1765600000\",\"messageConversationId\":\"8101\"}");
        // Same conversation, but isNotification "1" puts it in the second tab. Its payload path
        // names launcher 6016 and detail 7001, and the invitation tests expect it to open meeting
        // 7001.
        receive("{\"messageBody\":\"You are invited to a meeting\",\"messageSenderId\":\"10900\",\"messageTimestamp\":\"1765600100\","
                + "\"messageConversationId\":\"8101\",\"isNotification\":\"1\",\"messagePayload\":\"path:launcherId:6016/detailId:7001\"}");
    }

    /**
     * Gson parses the text into a JsonElement, which goes to the chat manager the way an arriving
     * message would.
     */
    private static void receive(String message) {
        PubNubChatManager.storeIncomingMessage(TCApplication.getInstance(), JsonParser.parseString(message));
    }

    /**
     * Selecting the tab does not attach its page at once, so the page is looked up by tag until it
     * exists.
     */
    private RecyclerView page(int tab) throws InterruptedException {
        NotificationsFragment inbox = (NotificationsFragment) launcher.getContentFragment();
        ((TabLayout) inbox.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        // The tag follows FragmentPagerAdapter's naming, "android:switcher:" + pager id + ":" +
        // position. For tab 1 with pager id P it is "android:switcher:P:1".
        String page = "android:switcher:" + R.id.pager + ":" + tab;
        waitFor(() -> inbox.getChildFragmentManager().findFragmentByTag(page) != null);
        RecyclerView list = inbox.getChildFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.recycler_view);
        // Measuring and laying out at 480×800 makes the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition(0) would return null and the click could not happen.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void theInboxShowsTheOrganizersMessageAndOpeningItMarksItRead() throws Exception {
        openMenu("Messages");
        TabLayout tabs = launcher.getContentFragment().getView().findViewById(R.id.tabs);
        assertEquals("Inbox (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Notifications (1)", tabs.getTabAt(1).getText().toString());
        RecyclerView list = page(0);
        assertEquals(1, list.getAdapter().getItemCount());
        // Clicking the only row opens the detail screen. The body text is awaited because it fills
        // in after the activity is built.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        TCActivity detail = next(launcher);
        assertEquals(Navigator.detailScreen, detail.getContentFragment().getClass().getName());
        waitFor(() -> "Doors open at nine".equals(((TextView) detail.findViewById(R.id.textView)).getText().toString()));
        // The stored message row is looked up by its body; after the detail is shown, its read
        // column is "1".
        assertEquals("1", DatabaseHelper.findFirst("conversationmessage", "messagebody", "Doors open at nine").get("read"));
    }

    /** The meeting the invitation opens, in its detail (the sample meeting 7001, given back as shipped after the test). */
    private TCActivity openTheMeetingInvitation() throws Exception {
        // Re-parsing the row's JSON text makes an independent copy, so the accept test's changes
        // to the server row do not reach it. The @After writes this copy back.
        shipped = new JSONObject(server.rows("meetingrequests").stream().filter(m -> "7001".equals(m.optString("id"))).findFirst().get().toString());
        openMenu("Messages");
        RecyclerView list = page(1);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        TCActivity meetings = next(launcher);
        // A lambda cannot assign a local, so the one-element array holds the intent.
        // getNextStartedActivity removes what it returns, so the polled value has to be kept
        // rather than fetched again.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(meetings).getNextStartedActivity()) != null);
        assertEquals(Navigator.SESSION_DETAIL, opened[0].getStringExtra("clazz"));
        assertEquals("7001", opened[0].getStringExtra("id"));
        // By the time the session detail is started, meeting 7001 is in the local sessions table
        // under its name.
        assertEquals("Pump demo", DatabaseHelper.findFirst("sessions", "id", "7001").get("name"));
        // The field, not a local, receives the activity so the @After can wait on its loaders. The
        // confirmation buttons start out visible.
        detail = Robolectric.buildActivity(TCActivity.class, opened[0]).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.confirmationbuttons).getVisibility());
        return detail;
    }

    private JSONObject shipped;
    private TCActivity detail;

    /** The detail's loads answer before the next test's database is there. */
    @After
    public void giveBackTheMeeting() throws Exception {
        if (detail != null) waitFor(() -> !detail.getSupportLoaderManager().hasRunningLoaders());
        // upsert replaces the row with the saved copy, which undoes the confirmed status that
        // accepting writes.
        if (shipped != null) server.upsert("meetingrequests", shipped);
    }

    @Test
    public void aMeetingInvitationOpensTheMeetingFetchedFromTheServerWhereTheUserAcceptsIt() throws Exception {
        // The local variable shadows the field, but openTheMeetingInvitation has already set the
        // field for the @After.
        TCActivity detail = openTheMeetingInvitation();
        detail.findViewById(R.id.accept).performClick();
        // The column argument carries part of a where clause, so findFirst matches the row with
        // attendee 10001 and session 7001. The wait ends when that row's meetingstatus is
        // "confirmed".
        waitFor(() -> "confirmed".equals(DatabaseHelper.findFirst("persprog", "attendeeid = '10001' AND sessionid", "7001").get("meetingstatus")));
        assertEquals(View.GONE, detail.findViewById(R.id.confirmationbuttons).getVisibility());
        // On the server, the meeting's JSON text must contain the user's invitee entry with status
        // confirmed.
        assertTrue(server.rows("meetingrequests").stream().anyMatch(m -> "7001".equals(m.optString("id"))
                && m.toString().contains("{\"attendeeid\":\"10001\",\"meetingrole\":\"invitee\",\"meetingstatus\":\"confirmed\"")));
    }

    /** Declining asks for a reason first: the decline screen opens for the meeting. */
    @Test
    public void decliningTheInvitationOpensTheDeclineScreen() throws Exception {
        TCActivity detail = openTheMeetingInvitation();
        detail.findViewById(R.id.decline).performClick();
        // The decline screen is started for a result, so it shows up in the for-result queue
        // rather than the plain one.
        Intent decline = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Navigator.REQUEST_DECLINE, decline.getStringExtra("clazz"));
        assertEquals("7001", decline.getStringExtra("id"));
    }

    @Test
    public void withoutAnOrganizerConversationOnlyTheNotificationsShow() throws Exception {
        // With conversation 8101 gone, only the notification remains. The tab count drops to one,
        // and the notifications tab moves to index 0.
        DatabaseHelper.deleteRows("conversation", "id", "8101");
        openMenu("Messages");
        TabLayout tabs = launcher.getContentFragment().getView().findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Notifications (1)", tabs.getTabAt(0).getText().toString());
    }
}
