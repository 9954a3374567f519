/*
 * Handles one page of a channel's message history. Every message on the page is stored inside one
 * database transaction, the last message's time is optionally recorded, and the channel's last
 * message is refreshed. The callback advances static counters in the chat manager and broadcasts
 * completion once the index reaches the total. A non-empty page sends a launcher update and, if
 * its end timetoken is positive, asks the task for the next page with the same arguments, so
 * paging repeats until an empty page arrives. A message-received broadcast goes out on every
 * response, even when the result is null.
 */
package com.melvovio.app.modules.conversation;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonElement;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.FeatureFlags2;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;

class HistoryCallback extends PNCallback<PNHistoryResult> {
    final PubNubChatManager.getChannelsHistoryTask channelTask;
    /**
     * When true, the time of each page's last message is stored through the task.
     */
    final boolean fetchLast;
    final String channelId;
    final String channelName;

    HistoryCallback(PubNubChatManager.getChannelsHistoryTask task, boolean fetchLast, String channelId, String channelName)
    {
        this.channelTask = task;
        this.fetchLast = fetchLast;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    @Override
    public void onResponse(PNHistoryResult result, PNStatus status)
    {
        if(result != null)
        {
            AppConfig2.Dev.log("Pubnub", "History Result : " + result.getStartTimetoken() + " : " + result.getEndTimetoken());

            boolean hasMoreMessages = false;

            int messageCount;
            List<PNHistoryItemResult> messages;

            try
            {
                AppConfig2.Dev.log("FRD_PUB_LIFE", "Async loop iteration: " + PubNubChatManager.historyIndex + " / " + PubNubChatManager.historyTotal);
                messages = result.getMessages();

                // A null message list counts as an empty page, which ends paging for this channel.
                messageCount = messages == null ? 0 : messages.size();
                if(messageCount > 0)
                {
                    AppConfig2.Dev.log("PubNub", "History message count : " + messages.size());

                    // All stores for the page share one transaction. The finally block ends it
                    // even if storing throws, and it is marked successful only after every step
                    // succeeds.
                    DatabaseHelper.beginTransaction();
                    try
                    {
                        for (PNHistoryItemResult message : messages)
                        {
                            PubNubChatManager.storeIncomingMessage(channelTask.context, message.getEntry());
                        }
                        if (fetchLast)
                        {
                            // The last entry is at index count minus one, so a page of 3 messages
                            // uses index 2.
                            PNHistoryItemResult lastMessage = messages.get(messageCount - 1);
                            JsonElement messageObject = lastMessage.getEntry();
                            AppConfig2.Dev.log("PubNub", "History last message time : " + messageObject.toString());
                            channelTask.storeLastMessageTime(messageObject);
                        }

                        PubNubChatManager.updateLastMessage(channelTask.context, channelId);
                        DatabaseHelper.setTransactionSuccessful();
                    }
                    finally
                    {
                        DatabaseHelper.endTransaction();
                    }

                    // This is set only after the transaction finishes. An exception skips it,
                    // leaving the flag false, so no further page is requested.
                    hasMoreMessages = true;
                }
            } catch(Exception e)
            {
                e.printStackTrace();
            }

            // The counter goes up for every non-null response, including follow-up pages of the
            // same channel.
            PubNubChatManager.historyIndex++;
            if(PubNubChatManager.historyIndex >= PubNubChatManager.historyTotal) {
                PubNubChatManager.broadcastEvent(channelTask.context, "TC.PUBNUB.loading_channels_completed");
                Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history");
            }

            if (hasMoreMessages) {
                Bundle bundle = new Bundle();
                bundle.putString("MODULE_TYPE_ID", "101");
                FeatureFlags2.sendBroadcast(channelTask.context, channelTask.context.getPackageName() + "ACTION_UPDATE_LAUNCHER", bundle);
            }

            // The page's end timetoken becomes the starting point of the next request. A value of
            // zero or less stops paging.
            if(hasMoreMessages && 0 < result.getEndTimetoken()) {
                channelTask.fetchHistory(channelId, channelName, result.getEndTimetoken(), fetchLast);
            }
        }

        // This sits outside the null check, so listeners are notified even when no history came
        // back.
        FeatureFlags2.sendBroadcast(channelTask.context, channelTask.context.getPackageName() + ".TC.PUBNUB.message_received", new Bundle());
    }
}
