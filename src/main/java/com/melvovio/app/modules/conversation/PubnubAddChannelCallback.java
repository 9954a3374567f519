/*
 * The response handler for adding push channels; it ignores both the result and the status.
 */
package com.melvovio.app.modules.conversation;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;

final class PubnubAddChannelCallback extends PNCallback<PNPushAddChannelResult> {
    @Override
    public void onResponse(PNPushAddChannelResult result, PNStatus status) {
    }
}
