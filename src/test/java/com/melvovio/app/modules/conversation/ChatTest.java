/*
 * Drives the app's chat feature end to end under Robolectric. Each test starts from a freshly
 * built launcher opened at the Chat or Attendees entry, then acts through the screens or through
 * PubNubChatManager. It then polls with waitFor until the local database, the shown views or the
 * test server's rows reflect the outcome. signIn stores a session user and a device id before each
 * test and counts the server's conversations. stopChat destroys every PubNub client the
 * application kept, clears the static chat state and trims the server's conversations back to that
 * count. The static helpers turn started intents and view trees into screens and answers that the
 * tests assert on.
 */
package com.melvovio.app.modules.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Login;
import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Navigator;

import com.google.gson.JsonObject;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.stub.PubNubRoutes;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

/** Chat: the conversation list, one-to-one and group chats, messages over the stand-in PubNub. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    @Before
    public void signIn() {
        // Stores user 10001 of event 3001 as the session user; commit() writes synchronously, so
        // the preference is in place before any screen is built.
        TCApplication.getInstance().getSharedPreferences("usersession", 0).edit()
                .putString("user", "{\"id\":\"10001\",\"eventid\":\"3001\",\"firstname\":\"Dirk\",\"name\":\"Wouters\"}").commit();
        // Gives the device a fixed ANDROID_ID before any screen is built.
        Settings.Secure.putString(TCApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // stopChat keeps the first this many server rows and drops the rest, so chats a test
        // creates must land after the sample ones in that list.
        sampleConversations = server.rows("conversation").size();
    }

    /**
     * Number of conversation rows the server held when the test began.
     */
    private int sampleConversations;

    @After
    public void stopChat() throws Exception {
        // The static pubNubs map is read by reflection; get(null) works only because the field is
        // static.
        Field clients = TCApplication.class.getDeclaredField("pubNubs");
        clients.setAccessible(true);
        Map<?, ?> pubNubs = (Map<?, ?>) clients.get(null);
        // Destroys each client the test caused to be created, then empties the map so none of this
        // test's clients is left behind.
        for (Object pubnub : pubNubs.values()) ((PubNub) pubnub).destroy();
        pubNubs.clear();
        // Sets the static historyRunning flag back to false and, below, clears
        // currentConversationId, so static chat state starts the same in each test.
        Field running = PubNubChatManager.class.getDeclaredField("historyRunning");
        running.setAccessible(true);
        running.set(null, false);
        PubNubChatManager.currentConversationId = null;
        // the chats a test started are gone from the server (the next test's list shows the sample's)
        java.util.List<JSONObject> conversations = server.rows("conversation");
        // subList(...).clear() removes from the backing list itself; with 2 sample rows and one
        // created by the test, the row at index 2 goes and the first 2 stay.
        conversations.subList(sampleConversations, conversations.size()).clear();
    }

    /** From the home menu, opens the entry of that title (its screen shows in the launcher). */
    static BaseLauncher openMenu(String title) throws InterruptedException {
        // setup() takes the launcher through create, start, postCreate, resume and visible; its
        // menu is only counted after that, hence the wait.
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        closeAd(launcher);
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // Items are compared to the title with String.equals, so only an item that is an equal
            // String is clicked; with no match the launcher is returned unchanged.
            if (title.equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        // Runs what the click posted to the main looper before the launcher is returned.
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    /**
     * Joins a row's title and detail as "title | detail"; a null detail becomes the text "null",
     * and a row that isn't an Attendee throws ClassCastException.
     */
    static String rowText(ListAdapter adapter, int position) {
        Attendee row = (Attendee) adapter.getItem(position);
        return row.getTitle() + " | " + row.getDetail();
    }

    @Test
    public void chatMenuListsTheUsersConversationsWithTheirLastMessage() throws InterruptedException {
        BaseLauncher host = openMenu("Chat");
        ConversationListFragment list = (ConversationListFragment) host.getContentFragment();
        // the one conversation the user joined, its last message from the channel's history, and its date
        waitFor(() -> list.getListAdapter() != null && ((Attendee) list.getListAdapter().getItem(0)).getDetail() != null);
        // Exactly one row, and its title must be Expo crew.
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Expo crew", ((Attendee) list.getListAdapter().getItem(0)).getTitle());
        // The row's extra only has to contain at least one digit, which is as far as the date is
        // checked.
        assertTrue(((Attendee) list.getListAdapter().getItem(0)).getExtra().matches(".*\\d.*"));
    }

    @Test
    public void aMessageFromAnotherParticipantArrivesAndTheListShowsIt() throws Exception {
        BaseLauncher host = openMenu("Chat");
        ConversationListFragment list = (ConversationListFragment) host.getContentFragment();
        waitFor(() -> list.getListAdapter() != null);

        PNConfiguration configuration = new PNConfiguration();
        configuration.setSubscribeKey("sub-c-melvovio");
        configuration.setPublishKey("pub-c-melvovio");
        configuration.setSecure(false);
        configuration.setOrigin(System.getProperty("melvovio.pubnub.origin").substring("http://".length()));
        configuration.setUuid("10002");
        JsonObject message = new JsonObject();
        message.addProperty("messageBody", "See you at three");
        message.addProperty("messageSenderId", "10002");
        // Seconds since the epoch, sent as a string.
        message.addProperty("messageTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
        message.addProperty("messageConversationId", "8001");
        // sync() blocks until the publish call returns, so the wait below starts after the message
        // was handed over.
        new PubNub(configuration).publish().channel("ch-expo-crew").message(message).sync();

        waitFor(() -> rowText(list.getListAdapter(), 0).contains("See you at three"));
        // The stored message has read "0" here, where only the list is open; the open-conversation
        // test further down expects "1".
        assertEquals("0", DatabaseHelper.findFirst("conversationmessage", "messagebody", "See you at three").get("read"));
    }

    @Test
    public void aSentMessageIsPublishedAndComesBackFromHistory() throws Exception {
        BaseLauncher host = openMenu("Chat");
        ConversationListFragment list = (ConversationListFragment) host.getContentFragment();
        waitFor(() -> list.getListAdapter() != null);

        // Sends as the signed-in user into conversation 8001, the Expo crew row the list already
        // shows.
        PubNubChatManager.sendConversationMessage(host, "8001", "Coffee at the entrance?");
        waitFor(() -> rowText(list.getListAdapter(), 0).contains("Coffee at the entrance?"));

        // reopened on a fresh install: the message comes back from the channel's history
        DatabaseHelper.deleteRows("conversationmessage", "conversationid", "8001");
        // With the local rows deleted first, a row found below can only have come back through
        // loadChannels reading the channel again.
        PubNubChatManager.loadChannels(host);
        waitFor(() -> DatabaseHelper.findFirst("conversationmessage", "messagebody", "Coffee at the entrance?").has("timestamp"));
        // The restored message keeps the signed-in user 10001 as its sender.
        assertEquals("10001", DatabaseHelper.findFirst("conversationmessage", "messagebody", "Coffee at the entrance?").get("senderid"));
    }

    @Test
    public void startingAChatWithAnAttendeeCreatesTheConversationOnTheServer() throws Exception {
        BaseLauncher host = openMenu("Chat");
        ConversationListFragment list = (ConversationListFragment) host.getContentFragment();
        waitFor(() -> list.getListAdapter() != null);

        PubNubChatManager.openOneOnOneChat(host, "10003", null, null);
        // Waits until the local conversation with registrant 10003 has a channel id, then uses its
        // id to find the same conversation among the server's rows.
        waitFor(() -> DatabaseHelper.findFirst("conversation", "one_on_one_registrant_id", "10003").has("pubnubchannelid"));
        String id = DatabaseHelper.findFirst("conversation", "one_on_one_registrant_id", "10003").get("id");
        JSONObject created = server.rows("conversation").stream().filter(c -> c.optString("id").equals(id)).findFirst().get();
        // Two participants, with the signed-in user 10001 listed first.
        assertEquals(2, created.getJSONArray("participants").length());
        assertEquals("10001", created.getJSONArray("participants").getJSONObject(0).getString("registrantid"));
        // subscribed, and its channel added for push on this device
        waitFor(() -> PubNubRoutes.pushChannels(PushUtil.getDeviceId(host)).contains(created.optString("pubnubchannelid")));
    }

    @Test
    public void theAttendeeDetailsChatActionOpensTheOneToOneChat() throws Exception {
        BaseLauncher host = openMenu("Attendees");
        // The attendees screen is expected to hold a ListView with the platform id
        // android.R.id.list.
        ListView attendees = host.getContentFragment().getView().findViewById(android.R.id.list);
        waitFor(() -> attendees.getCount() > 0);
        for (int i = 0; i < attendees.getCount(); i++) {
            // Only Attendee rows are checked; every row whose first name is Eva is clicked.
            if (attendees.getItemAtPosition(i) instanceof Attendee && "Eva".equals(((Attendee) attendees.getItemAtPosition(i)).getFirstName())) attendees.performItemClick(null, i, i);
        }
        // The detail screen is built before the login, and its Send message action is looked up
        // only after Login finishes.
        TCActivity detail = opened(host);
        Login login = Robolectric.buildActivity(Login.class).setup().get(); // signed in (the server knows the session)
        ((EditText) login.findViewById(R.id.email)).setText("dirk@melvovio.example");
        ((EditText) login.findViewById(R.id.password)).setText("expo2026");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // Scans the detail's container for a child that shows Send message; shows looks through
        // the child's whole subtree.
        ViewGroup actions = detail.findViewById(R.id.container);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (shows(actions.getChildAt(i), "Send message")) actions.getChildAt(i).performClick();
        }
        TCActivity chat = opened(detail);
        // The chat screen receives its conversation id as the "id" extra; that conversation's
        // local row must name registrant 10002.
        String id = chat.getIntent().getStringExtra("id");
        assertEquals("10002", DatabaseHelper.findFirst("conversation", "id", id).get("one_on_one_registrant_id"));
        // the message comes back over the channel though the Chat list was never opened
        ((EditText) chat.findViewById(R.id.editText)).setText("Meet at the booth?");
        chat.findViewById(R.id.iv_send).performClick();
        waitFor(() -> shows(chat.findViewById(R.id.messages), "Meet at the booth?"));
    }

    /** The screen that {@code from} opened last (with or without a result). */
    static TCActivity opened(Activity from) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it,
        // so successive calls return the screens in the order they were started. Whatever the
        // intent names, it is built as a TCActivity and made visible.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(TCActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
    }

    /** Whether the conversation's list, scrolled to its last message, shows {@code text}. */
    static boolean showsLast(View messages, String text) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) messages;
        // getItemCount() - 1 is the newest message, e.g. position 4 of five, so its row is laid
        // out before the text is searched.
        if (list.getAdapter() != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return shows(list, text);
    }

    /** Whether a text view under {@code view} shows {@code text}. */
    static boolean shows(View view, String text) {
        // Runs pending main-looper work first, so posted layout and adapter updates are in the
        // tree before it is read; a TextView counts only if isShown() and its text equals exactly.
        ShadowLooper.idleMainLooper();
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        // The loop condition re-checks instanceof, so plain views skip it; the search is
        // depth-first and stops at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the toolbar action by the word it shows beside its icon. */
    static void tapToolbarAction(TCActivity screen, String title) {
        ShadowLooper.idleMainLooper();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the title, ignoring case, not
        // only exact matches.
        screen.getToolbar().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no toolbar action shows " + title, found.stream().anyMatch(View::isShown));
        // Of the matches, the first one that is shown is clicked.
        found.stream().filter(View::isShown).findFirst().get().performClick();
    }

    /**
     * Clicks every Attendee row whose title equals the given one; with no match nothing happens.
     */
    static void tapRow(android.widget.ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Attendee && title.equals(((Attendee) list.getItemAtPosition(i)).getTitle())) list.performItemClick(null, i, i);
        }
    }

    /**
     * Same settings as the client built inline in the earlier test, except that no uuid is set
     * here.
     */
    static PubNub otherParticipant() {
        PNConfiguration configuration = new PNConfiguration();
        configuration.setSubscribeKey("sub-c-melvovio");
        configuration.setPublishKey("pub-c-melvovio");
        configuration.setSecure(false);
        configuration.setOrigin(System.getProperty("melvovio.pubnub.origin").substring("http://".length()));
        return new PubNub(configuration);
    }

    static TCActivity openConversation(Activity from, String id) throws InterruptedException {
        // Opens the conversation screen with the id as its "id" extra and returns it, already
        // built by opened.
        Navigator.open(from, new Intent().putExtra("id", id), Navigator.CONVERSATION, null);
        return opened(from);
    }

    @Test
    public void aNewChatWithAFoundAttendeeSendsAMessageThatIsThereAfterReopening() throws Exception {
        BaseLauncher host = openMenu("Chat");
        waitFor(() -> ((ConversationListFragment) host.getContentFragment()).getListAdapter() != null);
        // Taps the toolbar action showing New chat.
        tapToolbarAction(host, "New chat");
        TCActivity newChat = opened(host);
        NewChatFragment picker = (NewChatFragment) newChat.getContentFragment();
        // Submits the query straight to the fragment's listener rather than through a search view.
        picker.onQueryTextSubmit("claes");
        // Exactly one result, whose row text starts with Eva Claes (title, then " | " and the
        // detail).
        waitFor(() -> picker.getListAdapter().getCount() == 1 && rowText(picker.getListAdapter(), 0).startsWith("Eva Claes"));
        tapRow(picker.getListView(), "Eva Claes");

        TCActivity chat = opened(newChat);
        ((EditText) chat.findViewById(R.id.editText)).setText("Lunch at noon?");
        chat.findViewById(R.id.iv_send).performClick();
        // The input is cleared at once by the send click, checked without waiting.
        assertEquals("", ((EditText) chat.findViewById(R.id.editText)).getText().toString());
        View screen = chat.findViewById(R.id.messages);
        waitFor(() -> shows(screen, "Lunch at noon?"));
        // The conversation is found through the stored message, then its row must name registrant
        // 10002.
        String id = DatabaseHelper.findFirst("conversationmessage", "messagebody", "Lunch at noon?").get("conversationid");
        assertEquals("10002", DatabaseHelper.findFirst("conversation", "id", id).get("one_on_one_registrant_id"));

        // The screen's title is the other person's name.
        assertEquals("Eva Claes", chat.getSupportActionBar().getTitle().toString());

        // back in the Chat list, the new chat is there and opens again with its message
        chat.finish();
        ConversationListFragment list = (ConversationListFragment) host.getContentFragment();
        // Two rows: the sample conversation plus the new one.
        waitFor(() -> list.getListAdapter().getCount() == 2);
        tapRow(list.getListView(), "Eva Claes");
        TCActivity again = opened(host);
        assertEquals(id, again.getIntent().getStringExtra("id"));
        // Checked without waiting; shows runs the main looper first.
        assertTrue(shows(again.findViewById(R.id.messages), "Lunch at noon?"));
    }

    @Test
    public void aGroupChatIsCreatedWithItsParticipantsAndLeft() throws Exception {
        BaseLauncher host = openMenu("Chat");
        // Waits until participants of conversation 8001 are stored locally.
        waitFor(() -> DatabaseHelper.countWhere("conversationparticipant", "conversationid", "8001") > 0);
        Navigator.open(host, new Intent(), Navigator.NEW_CHAT, null);
        TCActivity newChat = opened(host);
        newChat.findViewById(R.id.group_chat_control).performClick();
        TCActivity pick = opened(newChat);
        ParticipantPickerFragment participants = (ParticipantPickerFragment) pick.getContentFragment();
        tapRow(participants.getListView(), "Eva Claes");
        tapRow(participants.getListView(), "Frank Goossens");
        shadowOf(pick).clickMenuItem(1);

        TCActivity create = opened(pick);
        // The create screen lists the two people picked.
        assertEquals(2, ((CreateGroupFragment) create.getContentFragment()).getListAdapter().getCount());
        ((EditText) create.findViewById(R.id.group_name)).setText("Booth team");
        shadowOf(create).clickMenuItem(1);
        waitFor(create::isFinishing);
        JSONObject group = server.rows("conversation").stream().filter(c -> c.optString("name").equals("Booth team")).findFirst().get();
        // Three participants on the server for two picked rows.
        assertEquals(3, group.getJSONArray("participants").length());

        // the new group's id goes back through the picker to the new-chat screen, which opens it
        participants.onActivityResult(2, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        // The picker finishes once it has the created group's result.
        assertTrue(pick.isFinishing());
        // Results are handed on by calling onActivityResult directly, with request code 2 for the
        // picker and then 1 for the new-chat fragment.
        newChat.getContentFragment().onActivityResult(1, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        TCActivity chat = opened(newChat);
        assertEquals(group.optString("id"), ((ConversationFragment) chat.getContentFragment()).getConversation().get("id"));

        shadowOf(chat).clickMenuItem(2);
        // group is the server's own row object, so the server's later change to its status shows
        // up in this same reference.
        waitFor(() -> group.toString().contains("\"status\":\"left\"")
                && DatabaseHelper.countWhere("conversation", "id", group.optString("id")) == 0); // removed once the server answers
    }

    @Test
    public void aMessageFromAnotherParticipantShowsInTheOpenConversationAsRead() throws Exception {
        BaseLauncher host = openMenu("Chat");
        // Waits until conversation 8001 has its channel id locally before opening it.
        waitFor(() -> DatabaseHelper.findFirst("conversation", "id", "8001").has("pubnubchannelid"));
        TCActivity chat = openConversation(host, "8001");

        JsonObject message = new JsonObject();
        message.addProperty("messageBody", "Doors open now");
        message.addProperty("messageSenderId", "10003");
        // One second past the current time, in seconds.
        message.addProperty("messageTimestamp", String.valueOf(System.currentTimeMillis() / 1000 + 1));
        message.addProperty("messageConversationId", "8001");
        View screen = chat.findViewById(R.id.messages);
        // published again (the same message) while the app is still joining the channel
        for (int i = 0; !showsLast(screen, "Doors open now"); i++) {
            // Republishes every 100 tries, i.e. about every 2 s at 20 ms a try; i < 750 fails the
            // test after about 15 s of sleeping plus the time spent in showsLast.
            if (i % 100 == 0) otherParticipant().publish().channel("ch-expo-crew").message(message).sync();
            assertTrue(i < 750);
            Thread.sleep(20);
        }
        // The sender 10003 is shown by name, Frank Goossens.
        assertTrue(shows(screen, "Frank Goossens"));
        // Stored with read "1" because the conversation was open when it arrived.
        assertEquals("1", DatabaseHelper.findFirst("conversationmessage", "messagebody", "Doors open now").get("read"));
    }

    @Test
    public void anExhibitorIsSharedIntoTheConversation() throws Exception {
        BaseLauncher host = openMenu("Chat");
        waitFor(() -> DatabaseHelper.findFirst("conversation", "id", "8001").has("pubnubchannelid"));
        TCActivity chat = openConversation(host, "8001");
        // The attachment button opens a dialog listing launchers, and the Exhibitors item is
        // clicked.
        chat.findViewById(R.id.iv_add_attachment).performClick();
        AlertDialog launchers = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < launchers.getListView().getCount(); i++) {
            if ("Exhibitors".equals(launchers.getListView().getItemAtPosition(i))) launchers.getListView().performItemClick(null, i, i);
        }
        TCActivity items = opened(chat);
        // The first exhibitor of event 3001 by name, read from the same local database the list
        // uses.
        DbRow exhibitor = DatabaseHelper.rawQueryList("SELECT * FROM exhibitors WHERE eventid = '3001' ORDER BY name").get(0);
        tapRow(((com.melvovio.app.BaseListViewFragment) items.getContentFragment()).getListView(), exhibitor.get("name"));
        // Picking a row finishes the items screen with a result.
        assertTrue(items.isFinishing());

        // Delivers the items screen's result to the chat against the intent the chat started for a
        // result.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        // The shared message's payload must be exactly this path, ending in the exhibitor's id.
        String path = "path:launcherId:6001/detailId:" + exhibitor.get("id");
        waitFor(() -> DatabaseHelper.findFirst("conversationmessage", "messagepayload", path).has("timestamp"));
        View screen = chat.findViewById(R.id.messages);
        waitFor(() -> showsLast(screen, exhibitor.get("name")));
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        BaseLauncher host = openMenu("Chat");
        Navigator.open(host, new Intent(), Navigator.NEW_CHAT, null);
        NewChatFragment picker = (NewChatFragment) opened(host).getContentFragment();
        // A query no attendee matches.
        picker.onQueryTextSubmit("nobody at all");
        String noResults = com.melvovio.app.utils.localization.LocalizedText.getLocalized("inbox_error_no_results");
        // Waits for a shown dialog whose view tree holds the localized no-results text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), noResults));
    }

    @Test
    public void withChatDisabledAConversationCanOnlyBeRead() throws Exception {
        BaseLauncher host = openMenu("Chat");
        // Waits for the channel id and for at least one stored message, so the conversation has
        // content before chat is turned off.
        waitFor(() -> DatabaseHelper.findFirst("conversation", "id", "8001").has("pubnubchannelid")
                && DatabaseHelper.countWhere("conversationmessage", "conversationid", "8001") > 0);
        android.content.ContentValues disabled = new android.content.ContentValues();
        disabled.put("enablechat", "0");
        // Turns chat off for event 3001 in the local settings, after the list loaded and before
        // the conversation opens.
        DatabaseHelper.update("messagingsettings", disabled, "eventid = '3001'");
        TCActivity chat = openConversation(host, "8001");
        // The input and send controls are hidden entirely.
        assertEquals(View.GONE, chat.findViewById(R.id.message_controls).getVisibility());
        androidx.recyclerview.widget.RecyclerView messages = chat.findViewById(R.id.messages);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0);
        // Neither menu item 1 nor menu item 2 is visible.
        assertTrue(!shadowOf(chat).getOptionsMenu().findItem(1).isVisible() && !shadowOf(chat).getOptionsMenu().findItem(2).isVisible());
    }

    @Test
    public void aSecondChatWithTheSameAttendeeOpensTheFirst() throws Exception {
        BaseLauncher host = openMenu("Chat");
        waitFor(() -> DatabaseHelper.findFirst("conversation", "id", "8001").has("pubnubchannelid"));
        PubNubChatManager.openOneOnOneChat(host, "10003", null, null);
        opened(host);
        // Server count after the first chat with 10003 exists.
        int conversations = server.rows("conversation").size();
        PubNubChatManager.openOneOnOneChat(host, "10003", null, null);
        String second = opened(host).getIntent().getStringExtra("id");
        assertEquals("10003", DatabaseHelper.findFirst("conversation", "id", second).get("one_on_one_registrant_id"));
        // The second call adds no conversation on the server, and the chat it opens is with 10003.
        assertEquals(conversations, server.rows("conversation").size());
    }
}
