/*
 * Handles a chat message that arrives on a subscribed channel. A message is used only when it is a
 * JSON object with a conversation id. It is stored, its conversation's last message is updated,
 * and a broadcast carrying the conversation id is sent. A notification is then shown only when the
 * message is not from the current registrant and its conversation is not the one open now.
 */
package com.melvovio.app.utils.notification;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.utils.FeatureFlags2;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.NotificationUtils;

/**
 * A chat message that arrived on a subscribed channel: stored with its conversation's last message,
 * announced to the open screens, and notified when it is from someone else and its conversation is not open.
 */
public class ChatNotificationHandler {

    public static void handleMessage(Context context, PNMessageResult message) {
        // A null context or message, or a payload that is not a JSON object, is dropped without
        // any effect.
        if (context == null || message == null || !message.getMessage().isJsonObject()) return;
        JsonObject json = message.getMessage().getAsJsonObject();
        if (!json.has("messageConversationId")) return;
        String conversationId = json.get("messageConversationId").getAsString();

        PubNubChatManager.storeIncomingMessage(context, json);
        PubNubChatManager.updateLastMessage(context, conversationId);

        Bundle extras = new Bundle();
        extras.putString("conversationid", conversationId);
        FeatureFlags2.sendBroadcast(context, context.getPackageName() + ".TC.PUBNUB.message_received", extras);

        // With no sender id the message counts as from someone else, so it can still be notified.
        String senderId = json.has("messageSenderId") ? json.get("messageSenderId").getAsString() : null;
        boolean fromMe = senderId != null && senderId.equals(UserSession.getCurrentRegistrantId(context));
        if (!fromMe && !conversationId.equals(PubNubChatManager.currentConversationId)) {
            String title = "";
            // The body falls back to an empty string when messageBody is absent or JSON null.
            String body = json.has("messageBody") && !json.get("messageBody").isJsonNull() ? json.get("messageBody").getAsString() : "";
            JsonElement gcm = json.get("pn_gcm");
            // An alert under pn_gcm.data replaces both the title and the body. Without one the
            // title stays empty.
            if (gcm != null && gcm.isJsonObject()) {
                JsonObject data = gcm.getAsJsonObject().getAsJsonObject("data");
                JsonObject alert = data != null ? data.getAsJsonObject("alert") : null;
                if (alert != null) {
                    title = alert.get("title").getAsString();
                    body = alert.get("body").getAsString();
                }
            }
            NotificationUtils.show(context, conversationId, title, body);
        }
    }
}
