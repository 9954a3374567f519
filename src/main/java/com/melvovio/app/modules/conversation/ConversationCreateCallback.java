/*
 * Handles a successful create-conversation response for CreateGroupFragment: it stores the JSON
 * under the current user id and subscribes to the returned PubNub channel. When the response has
 * an id, it finishes the fragment with RESULT_OK and passes that id as the "conversationid" extra.
 */
package com.melvovio.app.modules.conversation;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.FormInputs.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

class ConversationCreateCallback extends BaseRequest.RequestCallback {
	final CreateGroupFragment fragment;

	ConversationCreateCallback(CreateGroupFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		super.onSuccess(json);
		JsonStore.store(json, UserSession.getUserId(fragment.getContext()));
		// The id is read as an int and turned into text, so 42 becomes "42". Without an id the
		// screen stays open, though the subscribe call still runs.
		String newConversationId = json.has("id") ? ("" + json.getInt("id")) : null;
		String pubnubchannelid = json.has("pubnubchannelid") ? json.getString("pubnubchannelid") : null;
		PubNubChatManager.subscribeChannel((TCActivity) fragment.getFragmentActivity(), pubnubchannelid);
		if (newConversationId != null) {
			final Intent intent = new Intent();
			intent.putExtra("conversationid", newConversationId);
			fragment.setResult(Activity.RESULT_OK, intent);
			Navigator.finish(fragment);
		}
	}
}
