/*
 * Publish callback for PubNub. A failed publish logs the message along with the error data, and a
 * successful one records a "publishmessage" analytics event with the conversation and channel ids.
 * A null status does neither.
 */
package com.melvovio.app.modules.conversation;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.AppConfig2.Dev;

final class PublishCallback extends PNCallback<PNPublishResult> {
	final String message;
	final String conversationId;
	final String channelId;

	PublishCallback(String message, String conversationId, String channelId) {
		this.message = message;
		this.conversationId = conversationId;
		this.channelId = channelId;
	}

	@Override
	public void onResponse(PNPublishResult result, PNStatus status) {
		if (status != null) {
			if (status.isError()) {
				Dev.log("Pubnub", "Error while sending message : " + message  + " : " + status.getErrorData().toString());
			} else {
				Analytics.track("publishmessage", "conversation", conversationId, channelId);
			}
		}
	}
}
