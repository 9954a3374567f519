/*
 * Keeps the local chat tables and the PubNub channel subscriptions in step. A channel load asks
 * the server for the current event's conversations and stores them. It then unsubscribes channels
 * the server no longer returns and subscribes the rest plus the registrant's personal channel,
 * adding or removing push registration according to the push setting. After a successful load, a
 * history task requests messages per channel from the last stored message time.
 * storeIncomingMessage inserts or updates rows in conversationmessage, updateLastMessage rebuilds
 * a conversation's preview and unread count, and outgoing messages are published as JSON carrying
 * APNS and FCM sections.
 */
package com.melvovio.app.modules.conversation;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dabpumps.d_events.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.builder.SubscribeBuilder;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.callbacks.ChannelsCallback;
import com.melvovio.app.tasks.TaskCallback;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.FeatureFlags2;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.AppConfig2.Dev;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.notification.ChatNotificationHandler;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubNubChatManager implements BackgroundTaskUtil.IBackgroundTask {
    /**
     * Key of the channel-sync background task: queueChannelTask runs work under it, both load
     * methods cancel a running task under it, and runBackgroundTask only acts for this key.
     */
    private final static String GET_CHANNELS_KEY = "Get_Channel_Task";

    /**
     * Conversation the user has open, or null when none is open; storeIncomingMessage marks new
     * messages for this conversation as read.
     */
    public static String currentConversationId;
    /**
     * Progress counters of the history loop, reset at the start of each run; when the index
     * reaches the total, the loading-completed event is broadcast.
     */
    protected static int historyIndex;
    protected static int historyTotal;
    /**
     * Guard so that only one history task runs at a time: set in onPreExecute, cleared in
     * onPostExecute, and checked by GetChannelsTask before it starts a new one.
     */
    protected static boolean historyRunning;

    /* Load channels for default event */
    public static void loadChannels(Context ctx) {
        // Does nothing without a context or a PubNub client, so callers get no error or broadcast
        // in that case.
        if (ctx == null || TCApplication.getPubNub() == null) return;
        // The task keeps only the application context, not the caller's activity.
        ctx = ctx.getApplicationContext();

        if(ctx == null) return;
        // A channel load already running under the key is cancelled before the new one starts.
        if (BackgroundTaskUtil.isTaskRunning(GET_CHANNELS_KEY)) {
            BackgroundTaskUtil.cancelTask(GET_CHANNELS_KEY);
        }
        // No callback and no event id, so doInBackground falls back to the current event's id.
        GetChannelsTask task = new PubNubChatManager.GetChannelsTask(ctx, null);
        task.execute();
    }

    /** Loads the current event's channels (the chat client listens to them from its creation). */
    public static void connect(TCActivity activity) {
        loadChannels(activity);
    }

    /** Subscribes the channels again (e.g. after the push setting changed). */
    public static void startChannels(TCActivity activity) {
        // Runs the same path as connect; syncChannels reads the push setting each time, so running
        // it again applies a changed setting to every subscribed channel.
        connect(activity);
    }

    /** Sends a link to an item of the app ("path:launcherId:X/detailId:Y") into a conversation. */
    public static void sendSharedPath(TCActivity activity, final String conversationId, final String path) {
        // The path travels in the payload field, with no body and no image URL.
        publishMessage(activity, null, null, path, conversationId);
    }

    public static void sendMessage(final TCActivity activity, final String conversationId, final String uuid) {
        // The uuid argument is published as the payload, the same way sendSharedPath sends a path.
        publishMessage(activity, null, null, uuid, conversationId);
    }

    /**
     * Builds a list of every stored conversation plus the registrant's personal channel, then
     * requests the history of each channel starting after its last stored message time.
     */
    public static class getChannelsHistoryTask extends AsyncTask<Void, String, Boolean> {
        Context context;

        public getChannelsHistoryTask(Context context) {
            this.context = context;
        }

        /**
         * Copies the messageTimestamp of an object message into the current registrant's
         * pubnubchannellastmessagedate column, which doInBackground later reads as the personal
         * channel's start time; any failure is only logged.
         */
        final void storeLastMessageTime(JsonElement message) {
            Dev.log("PubNub", "Updating last message time : " + message.toString());

            if (message.isJsonObject()) {
                try {
                    JSONObject messageJson = new JSONObject(message.toString());
                    double messageTime = messageJson.getDouble("messageTimestamp");
                    DbRow registrant = UserSession.getCurrentRegistrant(context);
                    String[] whereArgs = {registrant.get("id")};

                    ContentValues cvs = new ContentValues();
                    cvs.put("pubnubchannellastmessagedate", messageTime);
                    DatabaseHelper.updateWhereArgs("registrant", cvs, "id =?", whereArgs);
                } catch (Exception err) {
                    Dev.log("PubNub", "Error while storing registrant last message time stamp : " + err.getMessage());
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returning true here still reaches onPostExecute, which clears historyRunning.
            if (context == null || TCApplication.getPubNub() == null) return true;
            // Takes every row of the conversation table, with no filter on the event.
            List<DbRow> channels = DatabaseHelper.queryAllRows("conversation");

            // Add personal channel
            DbRow personalChannel = new DbRow();
            // The personal channel is a made-up row with no id; its date and channel come from the
            // registrant row, and its name later sets isRegistrantChannel in fetchHistory.
            DbRow registrant = UserSession.getCurrentRegistrant(context);
            personalChannel.values.put("name", "personal channel");
            personalChannel.values.put("lastmessagedate", registrant.get("pubnubchannellastmessagedate"));
            personalChannel.values.put("pubnubchannelid", registrant.get("pubnubchannelid"));
            channels.add(personalChannel);

            Log.v("FRD_REF", "history counter = 0");
            // The total includes the personal channel, so three stored conversations give a total
            // of 4.
            historyTotal = channels.size();
            historyIndex = 0;

            for (DbRow row : channels) {
                Dev.log("PubNub", "Fetching history for msg : " + row.get("name") + " : " + row.get("lastmessagedate") + " : " + row.get("pubnubchannelid"));

                try {
                    // A blank date gives 0; otherwise the stored value is multiplied by 10000000
                    // and truncated, so "1.5" becomes 15000000. A non-numeric value throws, and
                    // the catch below handles it.
                    long time = StringUtils.isBlank(row.get("lastmessagedate")) ? 0 : (long) (Double.valueOf(row.get("lastmessagedate")) * 10000000);
                    // For the personal row the conversation id passed is null, because that row
                    // has no id.
                    fetchHistory(row.get("id"), row.get("pubnubchannelid"), time, "personal channel".equals(row.get("name")));
                } catch (Exception e) {
                    // On failure, the conversation's preview is rebuilt from the messages already
                    // stored and the channel counts as processed; if it was the last one, the
                    // completion event is sent from here.
                    Dev.log("FRD_PUB_LIFE", "Async loop iteration: " + historyIndex + " / " + historyTotal + " THREW ERROR : " + e.getMessage());
                    e.printStackTrace();
                    updateLastMessage(context, row.get("id"));
                    historyIndex++;

                    if(historyIndex >= historyTotal) {
                        broadcastEvent(context, "TC.PUBNUB.loading_channels_completed");
                        Dev.log("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history with error");
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A second instance cancels itself while one is active. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so the flag stays with the task that is
            // running.
            if (historyRunning) {
                this.cancel(true);
            } else {
                historyRunning = true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs once the loop has submitted all requests; the history requests themselves are
            // asynchronous and can still be in flight when the flag is cleared.
            historyRunning = false;
        }

        @Override
        protected void onProgressUpdate(String... progresss) {
            super.onProgressUpdate(progresss);
        }

        final void fetchHistory(final String conversationId, final String channelId, final long lastmessagedate, final boolean isRegistrantChannel) {
            // The request starts one past the stored value (0 gives 1) and uses reverse(true); the
            // results go to a HistoryCallback holding this task, the channel kind and both ids.
            Dev.log("Pubnub", "Fetching history for : " + channelId + " : " + lastmessagedate + " : " + isRegistrantChannel);

            // Get history for one channel, starting after the last stored message
            final HistoryCallback callback = new HistoryCallback(this, isRegistrantChannel, conversationId, channelId);

            // Submit history request
            TCApplication.getPubNub().history()
                    .channel(channelId)
                    .start(lastmessagedate + 1)
                    .reverse(true)
                    .async(callback);
        }
    }

    @Override
    public Context getContext() {
        // Background work always uses the application's context, never an activity.
        return TCApplication.getInstance().getApplicationContext();
    }

    /**
     * Hands this object, the key and the incoming message to BackgroundTaskUtil; the
     * GET_CHANNELS_KEY case of runBackgroundTask casts the object back to PNMessageResult.
     */
    public void queueChannelTask(Context ctx, PNMessageResult state) {
        if (ctx == null || TCApplication.getPubNub() == null) return;
        BackgroundTaskUtil.runTask(this, GET_CHANNELS_KEY, state);
    }

    // Registers a receiver for an event name scoped to the app package
    public static void registerReceiver(Context context, final String eventName, BroadcastReceiver receiver) {
        if (context == null) return;
        // The action is the package name plus "." plus the event, which is the same form
        // broadcastEvent sends, so "TC.PUBNUB.loading_channels_completed" matches on both sides.
        String pkgName = context.getPackageName();
        FeatureFlags2.registerReceiver(context, pkgName+"."+eventName, receiver);
    }

    // Sends an event name scoped to the app package
    static void broadcastEvent(Context context, String eventName) {
        if (context == null) return;
        // Receivers get only the action name; the bundle is always empty.
        FeatureFlags2.sendBroadcast(context, context.getPackageName() + "." + eventName, new Bundle());
    }

    /**
     * Runs syncChannels off the main thread, broadcasts the started, completed or error events,
     * and notifies the optional listener; on success it also starts the history task unless one is
     * running.
     */
    public static class GetChannelsTask extends AsyncTask<Void, String, Boolean> {
        Context context;
        ChannelsCallback listener;
        /**
         * Holds the id set by loadChannelsForEvent; doInBackground passes it to syncChannels as
         * the event id, and a blank value means the current event.
         */
        private String channelId;

        public GetChannelsTask(Context ctx, ChannelsCallback cb) {
            this.context = ctx;
            this.listener = cb;
        }

        public GetChannelsTask(Context ctx, ChannelsCallback cb, String channelId) {
            this.context = ctx;
            this.listener = cb;
            this.channelId = channelId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (context == null) return;

            if(context != null) {
                // The started event is sent on the main thread before any background work begins.
                broadcastEvent(context, "TC.PUBNUB.loading_channels_started");
                Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_STARTED");
            }

            if(this.listener != null) {
                this.listener.onStart();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returning false here leads to the error broadcast in onPostExecute.
            if (context == null || TCApplication.getPubNub() == null) return false;
            if(StringUtils.isBlank(channelId)){
                return syncChannels(context, TCApplication.getPubNub(), Event.getInstance().getId());
            } else {
                return syncChannels(context, TCApplication.getPubNub(), channelId);
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (isSuccess) {
                if (context != null) {
                    if(context != null) {
                        broadcastEvent(context, "TC.PUBNUB.loading_channels_completed");
                        Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - getChannels");
                        // Skips starting history while another history task holds the flag; that
                        // task's onPreExecute would cancel a second one anyway.
                        if (!historyRunning) {
                            getChannelsHistoryTask task = new getChannelsHistoryTask(this.context);
                            task.execute();
                        }
                    }

                    if(this.listener != null) {
                        this.listener.onComplete();
                    }
                }
            } else {
                if (context != null) {
                    if(context != null) {
                        broadcastEvent(context, "TC.PUBNUB.loading_channels_error");
                        Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_ERROR");
                    }

                    if(this.listener != null) {
                        this.listener.onError("Something went wrong");
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progresss) {
            super.onProgressUpdate(progresss);
        }
    }

    // Purpose of storeIncomingMessage() is only to update and insert data; DON'T broadcast any message from here
    public static synchronized void storeIncomingMessage(Context ctx, JsonElement message) {
        // Non-object messages are ignored. A missing messageConversationId or messageTimestamp
        // throws JSONException, which is only printed, so nothing is stored for that message.
        try {
            if (message.isJsonObject()) {
                JSONObject messageJson = new JSONObject(message.toString());
                String conversationId = messageJson.getString("messageConversationId");

                String senderId = null;
                String body = null;
                String imgUrl = null;
                // Absent deleted and notification flags default to "0"; an absent sender, body or
                // payload is stored as null.
                String isDeleted = "0";
                String isNotification = "0";
                String payload = null;
                Dev.log("PubNub", "Insert new msg " + messageJson);

                if (messageJson.has("messageSenderId")) senderId = messageJson.getString("messageSenderId");
                if (messageJson.has("messageBody")) body = messageJson.getString("messageBody");
                if (messageJson.has("messagePayload")) payload = messageJson.getString("messagePayload");
                if (messageJson.has("messageIsDeleted")) isDeleted = messageJson.getString("messageIsDeleted");
                if (messageJson.has("isNotification")) isNotification = messageJson.getString("isNotification");

                ContentValues cvs = new ContentValues();
                cvs.put("messagebody", body);
                cvs.put("messagepayload", payload);
                cvs.put("senderid", senderId);
                cvs.put("isdeleted", isDeleted);
                cvs.put("isnotification", isNotification);

                if(messageJson.has("messageImageUrl")) {
                    cvs.put("imageurl", messageJson.getString("messageImageUrl"));
                } else {
                    // A message without an image gets an empty string in imageurl rather than no
                    // value.
                    cvs.put("imageurl", "");
                }

                // The event id is copied from the stored conversation only when that row has one.
                DbRow conv = DatabaseHelper.findFirst("conversation", "id", conversationId);
                if(conv.has("eventid")) {
                    cvs.put("eventid", conv.get("eventid"));
                }
                DbRow registrant = UserSession.getCurrentRegistrant(ctx);

                // message timestamp might come with scientific notation
                double tempDouble = messageJson.getDouble("messageTimestamp");
                // Turns the double into plain decimal text so that the same time always gives the
                // same string for the lookup: 1.7E9 becomes "1700000000", and 12.50 becomes
                // "12.5".
                String timestamp = new BigDecimal(String.valueOf(tempDouble)).stripTrailingZeros().toPlainString();

                // Add logic: if message already exists in db, then update ONLY this message
                cvs.put("timestamp", timestamp);
                // Timestamp, sender and conversation together identify a message, both in
                // messageExists and in the update below.
                cvs.put("conversationid", conversationId);

                //Store all the messages to database
                if (!messageExists(timestamp, senderId, conversationId)) {
                    // New messages are unread only if someone else sent them and their
                    // conversation is not the open one; a message from another user in
                    // conversation 5 while 7 is open gets read "0".
                    if (!registrant.getOrDefault("id", "").equals(senderId) && (currentConversationId == null || !currentConversationId.equals(conversationId))) {
                        cvs.put("read", "0");
                    } else {
                        cvs.put("read", "1");
                    }
                    DatabaseHelper.insertRow("conversationmessage", cvs);
                } else {
                    // An existing row is overwritten with the new values, for example a changed
                    // deleted flag; read is not in these values, so the read state is kept.
                    String[] whereArgs = {timestamp, String.valueOf(senderId), conversationId};
                    DatabaseHelper.updateWhereArgs("conversationmessage", cvs, "timestamp = ? AND senderid = ? AND conversationid = ?", whereArgs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a shared-path payload into display data: the launcher gives the module type, and that
     * type picks the table to look the item up in.
     */
    public static class LinkedMessageObject {
        /**
         * Set when the item lookup returns a row without any values, which means the linked item
         * was not found locally.
         */
        public boolean isEmpty = false;
        public String encodedTitle;
        public String title;
        public String subtitle;
        public String imageUrl;
        public int iconResId;
        public String moduleTypeId;

        public LinkedMessageObject(Context context, String body, String payload) {
            // "path:launcherId:12/detailId:34" becomes "12/34" and splits into launcher 12 and
            // item 34; any payload that does not split into exactly two parts leaves every field
            // at its default.
            payload = payload.replace("path:launcherId:", "");
            payload = payload.replace("detailId:", "");

            String[] components = payload.split("/");
            if (components.length == 2) {
                DbRow item = null;
                String launcherId = components[0];
                String rId = components[1];

                DbRow launcher = DatabaseHelper.findFirst("launchers", "id", launcherId);
                // A launcher with no module type defaults to "70", which the last branch below
                // handles as its comment's no-permission case.
                this.moduleTypeId = launcher.getOrDefault("moduletypeid", "70");

                if(this.moduleTypeId == null) return;
                boolean valid = true;

                // Exhibitors are matched before ensureModuleTypes runs; every other type is
                // matched after it.
                if (this.moduleTypeId.equals(FeatureFlags.moduleTypeIds.get(FeatureFlags.exhibitorTable))) { //Exhibitors
                    item = DatabaseHelper.findFirst(FeatureFlags.exhibitorTable, "id", rId);
                    title = item.get("name");
                    subtitle = item.get("booth");
                    imageUrl = item.get("imageurl");
                    iconResId = R.drawable.icon_share_exhibitor;
                } else {
                    HashMap<String, String> moduleTypes = FeatureFlags.moduleTypeIds;
                    // Fills the shared module type map before the "sessions" lookup reads from it.
                    FeatureFlags.ensureModuleTypes(moduleTypes);
                    if (this.moduleTypeId.equals(moduleTypes.get("sessions"))) { //Schedule
                        item = DatabaseHelper.findFirst("sessions", "id", rId);
                        title = item.get("name");
                        subtitle = "";

                        String date = item.get("date");
                        // A date of "00/00/0000" leaves the subtitle empty; otherwise it is the
                        // formatted date followed by the times, such as "... 09:00 - 10:00".
                        if(!"00/00/0000".equalsIgnoreCase(date)) {
                            subtitle = DateFormatter2.formatDate(context, item.get("date"), "dd/MM/yyyy");
                            subtitle += " " + item.get("starttime") + " - " + item.get("endtime");
                        }

                        imageUrl = item.get("imageurl");
                        iconResId = R.drawable.icon_share_session;
                    } else if (this.moduleTypeId.equals(FeatureFlags.moduleTypeIds.get(FeatureFlags.speakerTable))) { //Speakers
                        item = DatabaseHelper.findFirst(FeatureFlags.speakerTable, "id", rId);
                        title = StringUtils.joinNames(item.get("firstname"), item.get("name"));
                        subtitle = item.get("company");
                        imageUrl = item.get("imageurl");
                        iconResId = R.drawable.icon_share_speaker;
                    } else if (this.moduleTypeId.equals(FeatureFlags.moduleTypeIds.get(FeatureFlags.sponsorTable))) { //Sponsors
                        item = DatabaseHelper.findFirst(FeatureFlags.sponsorTable, "id", rId);
                        title = item.get("name");
                        imageUrl = item.get("imageurl");
                        iconResId = R.drawable.icon_share_sponsor;
                    } else if (this.moduleTypeId.equals(FeatureFlags.moduleTypeIds.get(FeatureFlags.contactTable))) { //Contacts
                        item = DatabaseHelper.findFirst(FeatureFlags.contactTable, "id", rId);
                        title = item.get("firstname") + " " + item.get("name");
                        subtitle = item.get("company");
                        imageUrl = item.get("imageurl");
                        iconResId = R.drawable.icon_share_contact;
                    } else if (this.moduleTypeId.equals(FeatureFlags.moduleTypeIds.get(FeatureFlags.placeTable))) { //Places
                        item = DatabaseHelper.findFirst(FeatureFlags.placeTable, "id", rId);
                        title = item.get("title");
                        imageUrl = item.get("imageurl");
                        iconResId = R.drawable.icon_share_places;
                    } else if (this.moduleTypeId.equals("102")) { //Error : access denied
                        iconResId = R.drawable.icon_acces_denied;
                        subtitle = body;
                    } else if (this.moduleTypeId.equals("70")) { //Error : no permission
                        // With valid false the title is shown, but encodedTitle stays unset.
                        valid = false;
                        title = LocalizedText.getLocalized("inbox_error_no_permission");
                        iconResId = R.drawable.icon_acces_denied;
                        subtitle = body;
                    }
                }

                // encodedTitle is produced only when the type is valid and the title is not blank.
                if (valid && !StringUtils.isBlank(title)) {
                    encodedTitle = StringUtils.encodeTitle(title);
                }

                if (!this.moduleTypeId.equals("102")) {
                    // Applies to every type except "102"; item stays null when no branch matched,
                    // and isEmpty then stays false.
                    if (item != null && item.values != null && item.values.size() == 0) {
                        isEmpty = true;
                    }
                }
            }
        }
    }

    /**
     * The three result callbacks are empty; runBackgroundTask returns null, and its effects are
     * the channel sync and the notification.
     */
    @Override
    public void onTaskResult(String taskKey, Object obj) {
    }

    @Override
    public void onTaskError(String taskKey) {
    }

    @Override
    public void onTaskFailed(String taskKey, Object obj) {
    }

    @Override
    public Object runBackgroundTask(String taskKey, Object obj) {
        // Maps the string key to a case number; an unknown key keeps -1, so nothing runs and null
        // is returned.
        int key = -1;

        switch (taskKey) {
            case GET_CHANNELS_KEY:
                key = 0;
                break;
        }
        switch (key) {
            case 0:
                PNMessageResult message = (PNMessageResult) obj;
                // The event id is read from pn_apns.aps.payload.eventid, the shape publishMessage
                // builds. The payload is read only when aps has an "alert"; a parse error leaves
                // the id blank.
                String eventId = "";

                if (message != null) {
                    JsonElement notification = message.getMessage();
                    if (notification != null) {
                        try {
                            // Get to the event id : {"pn_apns"={"aps"={"payload"={"eventid"}}}}
                            JSONObject messageJson = new JSONObject(notification.toString());
                            if (messageJson.has("pn_apns")) {
                                messageJson = messageJson.getJSONObject("pn_apns");
                                if (messageJson.has("aps")) {
                                    messageJson = messageJson.getJSONObject("aps");
                                    if (messageJson.has("alert")) {
                                        messageJson = messageJson.getJSONObject("payload");
                                        if (messageJson.has("eventid") && !messageJson.isNull("eventid")) {
                                            eventId = messageJson.getString("eventid");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Without an event id in the message, the current event's id is used.
                if(StringUtils.isBlank(eventId)) {
                    eventId = Event.getInstance().getId();
                }

                // The message goes to ChatNotificationHandler only after the channels of its event
                // have synced; a failed sync drops it.
                PubNub pubNubForMessage = TCApplication.getPubNubForEvent(eventId);
                if(syncChannels(getContext(), pubNubForMessage, eventId)){
                    ChatNotificationHandler.handleMessage(getContext(), message);
                }
                break;
        }
        return null;
    }

    public void onNotificationIntent(Context context, String eventId, Intent intent) {
        // A missing client for the event or a failed sync drops the intent; otherwise PushUtil
        // handles it with the application context.
        if(TCApplication.getPubNubForEvent(eventId) != null &&
                syncChannels(context, TCApplication.getPubNubForEvent(eventId), eventId)){
            PushUtil.handleIntent(TCApplication.getInstance().getApplicationContext(), intent);
        }
    }

    // Fetches the event's conversations from the server and syncs the channel subscriptions
    private static boolean syncChannels(Context context, PubNub pubnub, String eventId) {
        // A blank event id fails before any state changes.
        if(StringUtils.isBlank(eventId)) {
            Dev.log("Pubnub", "Get Channel Failed : Event Id not found");
            return false;
        }
        // Makes eventId the current event before the registrant lookup, so the registrant and the
        // later isPushEnabled check refer to that event; this change stays after the method
        // returns.
        Event.getInstance().setEventId(context, eventId);
        DbRow registrant = UserSession.getCurrentRegistrantForEvent(context, Event.getInstance());
        String registrantid = registrant.get("id");

        // Get channels
        List<NameValuePair> inputs = new ArrayList<NameValuePair>();
        // The server is asked for the conversations of this event visible to this registrant.
        inputs.add(new BasicNameValuePair("eventid", eventId));
        inputs.add(new BasicNameValuePair("registrantid", registrantid));

        // The call returns the response text directly, which is why every caller shown here runs
        // this method inside a background task.
        String jsonString = ApiClient.get("conversation/get", inputs, context, true);

        // The event's messaging-settings conversation and the channel id currently stored for it;
        // both are used below to detect a channel reset.
        DbRow msgSettings = DatabaseHelper.findFirst("messagingsettings", "eventid", eventId);
        String messageConvId = msgSettings.get("conversationid");
        String messageChannelId = null;

        if(messageConvId != null) {
            DbRow msgConvList = DatabaseHelper.findFirst("conversation", "id", messageConvId);
            messageChannelId = msgConvList.get("pubnubchannelid");
        }
        try {
            List<DbRow> conversations = DatabaseHelper.queryWhereEquals("conversation", "eventid", eventId);
            List<String> ids = new ArrayList<String>();

            // An unparsable response throws JSONException and returns false before any
            // subscription changes.
            JSONObject jsonObject = new JSONObject(jsonString);
            String uuid = PushUtil.getDeviceId(context);
            // A status other than "200" skips the loop, so ids stays empty and every stored
            // conversation of the event is treated as unused below.
            if (jsonObject.has("status") && jsonObject.getString("status").equals("200")) {
                JSONArray arrayChannels = jsonObject.getJSONArray("data");
                for (int i = 0; i < arrayChannels.length(); i++) {
                    JSONObject obj = arrayChannels.getJSONObject(i);
                    // Unsubscribe conversation has been reset
                    if (messageChannelId != null && messageConvId.equals(obj.getString("id")) && !messageChannelId.equals(obj.getString("pubnubchannelid"))) {
                        // When the server returns the settings conversation with a new channel id,
                        // the old channel loses its push registration and subscription and that
                        // conversation's stored messages are deleted.
                        ArrayList<String> singleChannel = new ArrayList<>();
                        singleChannel.add(messageChannelId);
                        pubnub.removePushNotificationsFromChannels().deviceId(uuid).channels(singleChannel).pushType(PNPushType.GCM).async(new RemoveChannelCallback());
                        pubnub.unsubscribe().channels(singleChannel).execute();
                        DatabaseHelper.deleteRows("conversationmessage", "conversationid", messageConvId);
                    }
                    // Remember the conversation ids returned by the server
                    ids.add(obj.getString("id"));
                    if (messageChannelId != null && messageConvId.equals(obj.getString("id")) && !messageChannelId.equals(obj.getString("pubnubchannelid"))) {
                        // Delete messages from conversationmessage if pubnub channel id has changed
                        DatabaseHelper.deleteRows("conversationmessage", "conversationid", messageConvId);
                    }
                    // Convert object to DbRow and update in db
                    String registrantId = UserSession.getCurrentRegistrantIdForEvent(context, Event.getInstance());
                    // Each conversation the server returned is stored together with the current
                    // registrant id for this event.
                    JsonStore.store(obj, registrantId);
                }
            }

            List<String> channelsToRemove = new ArrayList<>();

            // Remove unused channels
            for (DbRow row : conversations) {
                // Stored conversations of the event that the server did not return have their
                // channels unsubscribed and their push removed; their rows stay in the table, and
                // rows without an id or a channel are skipped.
                if (row.has("id") && row.has("pubnubchannelid")) {
                    if (!ids.contains(row.get("id"))) {
                        channelsToRemove.add(row.get("pubnubchannelid"));
                    }
                }
            }
            // The removal and unsubscribe are sent even when the list is empty.
            pubnub.removePushNotificationsFromChannels().deviceId(uuid).channels(channelsToRemove).pushType(PNPushType.GCM).async(new RemoveUnusedChannelsCallback());
            pubnub.unsubscribe().channels(channelsToRemove).execute();

            // Queried again after the stores above, so the subscription list reflects the table as
            // it is now.
            conversations = DatabaseHelper.queryWhereEquals("conversation", "eventid", eventId);
            List<String> channelsToSubscribe = new ArrayList<>();
            for (DbRow row : conversations) {
                channelsToSubscribe.add(row.get("pubnubchannelid"));
            }
            //Subscribe registrant channel
            if(registrant.has("pubnubchannelid")){
                // The registrant's personal channel is added to the same list, so it gets the same
                // subscribe and push handling.
                channelsToSubscribe.add(registrant.get("pubnubchannelid"));
            }
            //Subscribe
            pubnub.subscribe().channels(channelsToSubscribe).execute();

            // The push setting of the current event decides whether push is added to or removed
            // from all subscribed channels.
            if(PushUtil.isPushEnabled(Event.getInstance().getId())) {
                pubnub.addPushNotificationsOnChannels().channels(channelsToSubscribe).pushType(PNPushType.GCM).deviceId(uuid).async(new PubnubAddChannelCallback());
            } else {
                pubnub.removePushNotificationsFromChannels().deviceId(uuid).channels(channelsToSubscribe).pushType(PNPushType.GCM).async(new RemoveChannelStatusCallback());
            }

            // Reports success even when the server status was not "200", as long as the response
            // parsed.
            return true;
        } catch (JSONException e) {
            Dev.log("Pubnub", "Error while getting channels : " + e.getMessage());
            return false;
        }
    }

    public static void updateLastMessage(Context context, String argConversationId) {
        Dev.log("PubNub", "Updating last message for conversation : " + argConversationId);

        String table = "conversationmessage";
        // The where text ends at the column name, and the conversation id is passed separately, as
        // in the countWhere call below.
        String where = "isdeleted = '0' AND conversationid";
        String conversationId = argConversationId;
        // Adding 0 makes SQLite order the text timestamps as numbers, so "10" sorts above "9".
        String orderBy = "timestamp +0 DESC";
        DbRow lastMsg = DatabaseHelper.findRow(table, where, conversationId, orderBy);
        String authorName = null;
        String senderId = null;
        DbRow lastSender = null;
        if(lastMsg != null && lastMsg.has("senderid")) {
            senderId = lastMsg.get("senderid");
            lastSender = DatabaseHelper.findFirst("registrant", "id", senderId);
        }

        ContentValues cvs = new ContentValues();

        // A conversation with a timestamped message gets that message's body and time as its
        // preview; otherwise both fields are set to empty strings.
        if (lastMsg.has("timestamp")) {
            String lastMsgBody = lastMsg.get("messagebody");
            // An empty body with a payload shows the linked item's title instead, which can be
            // null.
            if (lastMsgBody == null || lastMsgBody.equals("")) {
                if (lastMsg.has("messagepayload")) {
                    LinkedMessageObject messageObj = new LinkedMessageObject(context, lastMsgBody, lastMsg.get("messagepayload"));
                    lastMsgBody =  messageObj.title;
                }
            }
            
            // A message with an image gets the camera prefix, alone when there is no body text.
            if(lastMsg.has("imageurl")) {
                if(lastMsgBody == null) {
                    lastMsgBody = "\uD83D\uDCF7";
                } else {
                    lastMsgBody = "\uD83D\uDCF7 " + lastMsgBody;
                }
            }

            cvs.put("lastmessage", lastMsgBody);
            cvs.put("lastmessagedate", lastMsg.getOrDefault("timestamp", ""));
        } else {
            cvs.put("lastmessage", "");
            cvs.put("lastmessagedate", "");
        }

        // The author name is stored only when the sender is known locally and the conversation has
        // fromorganizer "0"; a sender "Ann" "Lee" is shown as their joined names.
        if (lastSender != null && lastSender.has("firstname")) {
            int count = DatabaseHelper.countWhere("conversation", "id == " + sqlLiteral(argConversationId) + " AND fromorganizer", "0");
            if (count > 0) {
                authorName = StringUtils.joinNames(lastSender.get("firstname"), lastSender.get("name"));
                cvs.put("lastmessageauthor", authorName);
            }
        }
        // Update unread message count
        int count = DatabaseHelper.countWhere("conversationmessage", "isdeleted = '0' AND read = '0' AND conversationid", conversationId);
        // Counts non-deleted messages with read "0", the flag storeIncomingMessage sets for new
        // messages from others.
        Dev.log("PubNub", "Unread msg count for " + argConversationId + " is " + count);
        cvs.put("unreadcount", count);
        String[] whereArgs = {String.valueOf(argConversationId)};
        DatabaseHelper.updateWhereArgs("conversation", cvs, "id = ?", whereArgs);
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
     * 'O''Neil'; a null becomes 'null'.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    static boolean messageExists(final String timestamp, final String senderId, final String convId) {
        // The timestamp is compared as exact text, so it has to be in the normalised form
        // storeIncomingMessage produces.
        String query = "SELECT * FROM conversationmessage WHERE timestamp = " + sqlLiteral(timestamp) + " AND senderid = " + sqlLiteral(senderId) + " AND conversationid = " + sqlLiteral(convId);
        List<DbRow> rows = DatabaseHelper.rawQueryList(query);
        return rows.size() > 0;
    }

    public static void sendConversationMessage(TCActivity activity, final String conversationId, final String message) {
        publishMessage(activity, message, null, null, conversationId);
    }

    public static void sendMessageWithImage(TCActivity activity, final String conversationId, final String imageUrl, final String message) {
        publishMessage(activity, message, imageUrl, null, conversationId);
    }

    /**
     * Builds one JSON message holding the chat fields plus APNS and FCM notification sections, and
     * publishes it to the conversation's channel.
     */
    private static void publishMessage(final TCActivity activity, final String message, final String imageUrl, final String payload, final String conversationId) {
        DbRow conversation = DatabaseHelper.findFirst("conversation", "id", conversationId);
        DbRow registrant = UserSession.getCurrentRegistrant(activity);

        String messageFrom = registrant.get("id");
        // Whole seconds as text: 12345678 milliseconds becomes "12345".
        String messageTimestamp = ((Long) (System.currentTimeMillis() / 1000)).toString();
        String messageBody = message;
        String messageBodyNotification;
        String messageImageUrl = imageUrl;
        String messagePayload = payload;

        String messageSender = "";
        // A one-on-one conversation shows the sender's name; a named conversation shows "First
        // Last @ Name"; any other conversation shows the plain name.
        if (conversation.has("one_on_one_registrant_id")) {
            messageSender = registrant.getOrDefault("firstname", "") + " " + registrant.getOrDefault("name", "");
        } else if (conversation.has("name")) {
            messageSender = registrant.getOrDefault("firstname", "") + " " + registrant.getOrDefault("name", "") + " @ " + conversation.getOrDefault("name", "");
        } else {
            messageSender = registrant.getOrDefault("firstname", "") + " " + registrant.getOrDefault("name", "");
        }

        if(messageImageUrl != null && !messageImageUrl.isEmpty()) {
            // The notification body gets the camera prefix with no space, while the stored preview
            // in updateLastMessage uses a space.
            messageBodyNotification = "\uD83D\uDCF7" + messageBody;
        } else {
            messageBodyNotification = messageBody;
        }

        JSONObject messageObj = new JSONObject();
        try {
            messageObj.put("messageBody", messageBody);
            messageObj.put("messageImageUrl", messageImageUrl);
            messageObj.put("messagePayload", messagePayload);
            messageObj.put("messageSenderId", messageFrom);
            messageObj.put("messageTimestamp", messageTimestamp);
            messageObj.put("messageConversationId", conversationId);

            // Prepare the payload for APNS
            JSONObject apnsObj = new JSONObject();
            // pn_apns holds aps.alert with title, body and event, and aps.payload with
            // conversation and event ids; runBackgroundTask reads the event id from aps.payload.
            JSONObject apsObj = new JSONObject();

            JSONObject alert = new JSONObject();
            alert.put("title", messageSender);
            alert.put("body", messageBodyNotification);
            alert.put("eventid", Event.getInstance().getId());
            apsObj.put("alert", alert);

            JSONObject payload2 = new JSONObject();
            payload2.put("conversationid", conversationId);
            payload2.put("eventid", Event.getInstance().getId());
            apsObj.put("payload", payload2);
            apnsObj.put("aps", apsObj);
            messageObj.put("pn_apns", apnsObj);

            // Prepare the payload for FCM
            JSONObject alertObj2 = new JSONObject();
            // The FCM alert also carries the sender id, and the shared-path payload travels next
            // to it under data.
            alertObj2.put("title", messageSender);
            alertObj2.put("body", messageBodyNotification);
            alertObj2.put("conversationid", conversationId);
            alertObj2.put("messageSenderId", messageFrom);
            alertObj2.put("eventid", Event.getInstance().getId());

            //Finish FCM payload
            JSONObject firebaseObj = new JSONObject();
            JSONObject firebasePayload = new JSONObject();
            firebasePayload.put("alert", alertObj2);
            firebasePayload.put("payload", messagePayload);
            firebaseObj.put("data", firebasePayload);

            messageObj.put("pn_gcm", firebaseObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Need to convert JSONObject to JsonElement
        JsonParser parser = new JsonParser();
        // The org.json object is re-parsed with Gson because the publish builder takes a
        // JsonElement.
        JsonElement json = parser.parse(messageObj.toString());
        // Nothing is sent without a client; the callback receives the text, the conversation and
        // the sender.
        if (TCApplication.getPubNub() != null) {
            TCApplication.getPubNub().publish().channel(conversation.get("pubnubchannelid")).message(json)
                    .async(new PublishCallback(message, conversationId, messageFrom));
        }
    }

    public static void subscribeChannel(TCActivity activity, String channel) {
        // A null channel or a missing client subscribes nothing.
        if (channel == null || TCApplication.getPubNub() == null) {
            return;
        }

        List<String> channels = new ArrayList<String>();
        channels.add(channel);

        // Subscribe to channel here
        SubscribeBuilder subscribeBuilder = TCApplication.getPubNub().subscribe();
        subscribeBuilder.channels(channels);
        subscribeBuilder.execute();

        //If Push is enabled, add the channel to the notification hub
        String uuid = PushUtil.getDeviceId(activity);
        // Push is only added when enabled; unlike syncChannels, nothing is removed when push is
        // off.
        if(PushUtil.isPushEnabled(Event.getInstance().getId())) {
            TCApplication.getPubNub().addPushNotificationsOnChannels().channels(channels).pushType(PNPushType.GCM).deviceId(uuid).async(new AddChannelCallback());
        }
    }

    // Loads the channels of the given event; if no event id is given the current event is used
    public static void loadChannelsForEvent(Context ctx, String eventId) {
        if (ctx == null || TCApplication.getPubNub() == null) return;
        ctx = ctx.getApplicationContext();

        if(ctx == null) return;
        if (BackgroundTaskUtil.isTaskRunning(GET_CHANNELS_KEY)) {
            BackgroundTaskUtil.cancelTask(GET_CHANNELS_KEY);
        }

        // The event id goes into GetChannelsTask's channelId field, and a blank value falls back
        // to the current event.
        GetChannelsTask task = new PubNubChatManager.GetChannelsTask(ctx, null, eventId);
        task.execute();
    }

    public static void openOneOnOneChat(final FragmentActivity activity, String registrantid, ProgressDialog dialog, Fragment fragment) {
        // Look for an unnamed conversation joined by the given registrant
        //  - No : create a new one
        //  - Yes : open that conversation
        String conversationId = null;
        // Finds at most one unnamed conversation that the given registrant has joined, leaving out
        // the current registrant's own participant rows.
        List<DbRow> rows = DatabaseHelper.rawQueryList("SELECT Conversation.* FROM Conversation INNER JOIN ConversationParticipant ON Conversation.id = ConversationParticipant.conversationid INNER JOIN Registrant ON Registrant.id = ConversationParticipant.registrantid WHERE Registrant.id != " + sqlLiteral(UserSession.getCurrentRegistrantId(activity.getApplicationContext())) + " AND (Conversation.name IS NULL OR Conversation.name = '') AND ConversationParticipant.status = 'joined' AND ConversationParticipant.registrantid = " + sqlLiteral(registrantid) + " LIMIT 1");

        for (DbRow row : rows) {
            String id = row.get("id");
            // A row counts only with an id and no name, matching the unnamed filter in the query.
            if (row.has("id") && !row.has("name")) {
                conversationId = id;
            }
        }

        if (activity != null) {
            // Without an existing conversation, a new one is created only when the activity is a
            // TCActivity; the progress callback receives the dialog, fragment and activity.
            if (conversationId == null) {
                if (activity instanceof TCActivity) {
                    TaskCallback callback = new ProgressCallback(dialog, fragment, activity);
                    CreateNewOneOnOneChatTask task = new CreateNewOneOnOneChatTask((TCActivity) activity, registrantid, callback);
                    task.execute();
                }
            } else {
                // title and register for changes
                DbRow registrant = DatabaseHelper.findFirst("registrant", "id", registrantid);
                // The page title is the other registrant's names, for example "Ann Lee"; missing
                // parts become empty strings.
                String title = registrant.getOrDefault("firstname", "") + " " + registrant.getOrDefault("name", "");
                // Open chat thread
                Intent nextIntent = new Intent();
                nextIntent.putExtra("id", conversationId);

                if(fragment != null) {
                    // The calling fragment is removed before the conversation page opens.
                    Navigator.popFragment(fragment);
                }
                Navigator.openPage(activity, nextIntent, Navigator.CONVERSATION_DETAIL, title);
            }
        }
    }

    /**
     * Creates a one-on-one conversation on the server, stores it, subscribes its channel and
     * reports the new id to the listener.
     */
    public static class CreateNewOneOnOneChatTask extends AsyncTask<Void, String, String> {
        TCActivity activity;
        TaskCallback listener;
        String registrantId;
        /**
         * Set only after a successful create; onPostExecute decides success or error from this
         * field alone.
         */
        String conversationId = null;

        public CreateNewOneOnOneChatTask(TCActivity activity, String registrantid, TaskCallback listener) {
            this.activity = activity;
            this.registrantId = registrantid;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (activity != null) {
                // Create the conversation with a new pubnub channel id, then subscribe to that channel

                //Get current registrant
                DbRow currentRegistrant = UserSession.getCurrentRegistrant(activity);
                // The other registrant is sent as a one-item list, for example "[42]".
                String registrantIdList = "[" + registrantId + "]";
                String response = "";

                // Create conversation
                List<NameValuePair> inputs = new ArrayList<NameValuePair>();
                inputs.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
                // The client generates a random channel id for the new conversation.
                inputs.add(new BasicNameValuePair("pubnubchannelid", UUID.randomUUID().toString()));
                inputs.add(new BasicNameValuePair("registrants", registrantIdList));
                response = ApiClient.post("conversation/add", inputs, activity);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = "";
                    if (jsonObject.has("status")) status = jsonObject.getString("status");
                    // Only status "200" stores and subscribes; any other status leaves
                    // conversationId null.
                    if (status.equals("200")) {
                        jsonObject = jsonObject.getJSONObject("data");

                        // save conversation to database
                        String registrantId = UserSession.getCurrentRegistrantId(activity);
                        JsonStore.store(jsonObject, registrantId);

                        // The id is read as an int and turned into text; a non-integer id throws
                        // and ends in the catch.
                        if (jsonObject.has("id")) conversationId = jsonObject.getInt("id") + "";
                        String pubNubChannelId = null;

                        // A missing channel id leaves it null, and subscribeChannel then returns
                        // without subscribing.
                        if (jsonObject.has("pubnubchannelid")) {
                            pubNubChannelId = jsonObject.getString("pubnubchannelid");
                        }

                        //After creating new chat, subscribe to pubnub channel
                        subscribeChannel(activity, pubNubChannelId);
                    }
                } catch (JSONException e) {
                    // The returned text is not used; onPostExecute looks only at conversationId,
                    // which is still null here.
                    return "Something went wrong";
                }

                if (conversationId != null) {
                    return null;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (this.listener != null) this.listener.onStart();
        }

        @Override
        protected void onProgressUpdate(String... progresss) {
            super.onProgressUpdate(progresss);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (this.listener != null) {
                // Success passes the new conversation id to the listener; every other outcome
                // reports an error.
                if (this.conversationId != null) {
                    this.listener.onSuccess(conversationId);
                } else {
                    this.listener.onError("Something went wrong, this should not happen");
                }
            }
        }
    }
}
