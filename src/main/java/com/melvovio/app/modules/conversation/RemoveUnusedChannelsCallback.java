/*
 * Receives the outcome of a PubNub request that removes push channels, and takes no action on
 * either the result or the status.
 */
package com.melvovio.app.modules.conversation;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;

final class RemoveUnusedChannelsCallback extends PNCallback<PNPushRemoveChannelResult> {
    @Override
    public void onResponse(PNPushRemoveChannelResult result, PNStatus status) {
    }
}
