package com.melvovio.app.modules.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.app.AppTest;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.Attendee;

import com.melvovio.app.utils.sync.AppGetRequest;
import com.melvovio.app.utils.sync.RegistrantDownloadRequest;

import com.google.gson.JsonObject;
import com.melvovio.app.utils.PushUtil;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Chat: the conversation list, one-to-one and group chats, messages over the stand-in PubNub. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    @Before
    public void signIn() {
        TCApplication.getInstance().getSharedPreferences("usersession", 0).edit()
                .putString("user", "{\"id\":\"10001\",\"eventid\":\"3001\",\"firstname\":\"Dirk\",\"name\":\"Wouters\"}").commit();
        Settings.Secure.putString(TCApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopChat() throws Exception {
        Field clients = TCApplication.class.getDeclaredField("pubNubs");
        clients.setAccessible(true);
        Map<?, ?> pubNubs = (Map<?, ?>) clients.get(null);
        for (Object pubnub : pubNubs.values()) ((PubNub) pubnub).destroy();
        pubNubs.clear();
        Field running = PubNubChatManager.class.getDeclaredField("historyRunning");
        running.setAccessible(true);
        running.set(null, false);
    }

    /** From the home menu, opens the entry of that title (its screen shows in the launcher). */
    static BaseLauncher openMenu(String title) throws InterruptedException {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        waitFor(() -> launcher.getNavigationMenu().getCount() > 0);
        // the event's attendees, as the app's sync loads them
        AtomicBoolean loaded = new AtomicBoolean();
        new RegistrantDownloadRequest(launcher, "3001").setCallback(new AppGetRequest.RequestCallback() {
            protected void onSuccess(JSONObject result) { loaded.set(true); }
        }).start();
        waitFor(loaded::get);
        ListView menu = launcher.getNavigationMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return launcher;
    }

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
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Expo crew", ((Attendee) list.getListAdapter().getItem(0)).getTitle());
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
        message.addProperty("messageTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
        message.addProperty("messageConversationId", "8001");
        new PubNub(configuration).publish().channel("ch-expo-crew").message(message).sync();

        waitFor(() -> rowText(list.getListAdapter(), 0).contains("See you at three"));
        assertEquals("0", DatabaseHelper.findFirst("conversationmessage", "messagebody", "See you at three").get("read"));
    }

    @Test
    public void aSentMessageIsPublishedAndComesBackFromHistory() throws Exception {
        BaseLauncher host = openMenu("Chat");
        ConversationListFragment list = (ConversationListFragment) host.getContentFragment();
        waitFor(() -> list.getListAdapter() != null);

        PubNubChatManager.sendConversationMessage(host, "8001", "Coffee at the entrance?");
        waitFor(() -> rowText(list.getListAdapter(), 0).contains("Coffee at the entrance?"));

        // reopened on a fresh install: the message comes back from the channel's history
        DatabaseHelper.deleteRows("conversationmessage", "conversationid", "8001");
        PubNubChatManager.loadChannels(host);
        waitFor(() -> DatabaseHelper.findFirst("conversationmessage", "messagebody", "Coffee at the entrance?").has("timestamp"));
        assertEquals("10001", DatabaseHelper.findFirst("conversationmessage", "messagebody", "Coffee at the entrance?").get("senderid"));
    }

    @Test
    public void startingAChatWithAnAttendeeCreatesTheConversationOnTheServer() throws Exception {
        BaseLauncher host = openMenu("Chat");
        ConversationListFragment list = (ConversationListFragment) host.getContentFragment();
        waitFor(() -> list.getListAdapter() != null);

        PubNubChatManager.openOneOnOneChat(host, "10003", null, null);
        waitFor(() -> DatabaseHelper.findFirst("conversation", "one_on_one_registrant_id", "10003").has("pubnubchannelid"));
        String id = DatabaseHelper.findFirst("conversation", "one_on_one_registrant_id", "10003").get("id");
        JSONObject created = server.rows("conversation").stream().filter(c -> c.optString("id").equals(id)).findFirst().get();
        assertEquals(2, created.getJSONArray("participants").length());
        assertEquals("10001", created.getJSONArray("participants").getJSONObject(0).getString("registrantid"));
        // subscribed, and its channel added for push on this device
        waitFor(() -> PubNubRoutes.pushChannels(PushUtil.getDeviceId(host)).contains(created.optString("pubnubchannelid")));
    }
}
