/*
 * Callback passed to PubNub when removing all push channels for a device token, and onResponse
 * ignores both the result and the status.
 */
package com.melvovio.app.modules.profile.update;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushRemoveAllChannelsResult;

final class RemoveAllChannelsCallback extends PNCallback<PNPushRemoveAllChannelsResult> {
			@Override
			public void onResponse(PNPushRemoveAllChannelsResult result, PNStatus status) {
			}
		}
