/*
 * A PubNub subscribe callback that acts only on messages. Each message is handed, together with
 * the application instance, to the chat manager's queueChannelTask. The status, presence, signal,
 * user, space, membership and message-action callbacks all have empty bodies, so those events are
 * dropped.
 */
package com.melvovio.app.modules.conversation;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;
import com.melvovio.app.TCApplication;

/** A message on a subscribed channel: the chat manager syncs the channels, then stores and announces it. */
public final class MessageListener extends SubscribeCallback {
    final PubNubChatManager manager;

    public MessageListener(PubNubChatManager manager) {
        this.manager = manager;
    }

    /**
     * Status events are ignored, so nothing in this listener reacts to connection changes.
     */
    @Override
    public void status(PubNub pubnub, PNStatus status) {
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult message) {
        // The application object serves as the context, so handling a message does not depend on
        // any open screen.
        manager.queueChannelTask(TCApplication.getInstance(), message);
    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {
    }

    @Override
    public void signal(PubNub pubnub, PNSignalResult signal) {
    }

    @Override
    public void user(PubNub pubnub, PNUserResult user) {
    }

    @Override
    public void space(PubNub pubnub, PNSpaceResult space) {
    }

    @Override
    public void membership(PubNub pubnub, PNMembershipResult membership) {
    }

    @Override
    public void messageAction(PubNub pubnub, PNMessageActionResult messageAction) {
    }
}
