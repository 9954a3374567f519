/*
 * Handles a successful reply to leaving a conversation. When the reply includes an id, it deletes
 * that conversation's local row along with its participant and message rows, then pops the owning
 * ConversationFragment.
 */
package com.melvovio.app.modules.conversation;

import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

class LeaveConversationCallback extends BaseRequest.RequestCallback {
    final ConversationFragment owner;

    LeaveConversationCallback(ConversationFragment owner)
    {
        this.owner = owner;
    }

    @Override
    protected void onSuccess(JSONObject result) throws JSONException
    {
        super.onSuccess(result);

        // A reply without an id leaves the local data and the screen unchanged.
        if (result.has("id"))
        {
            String conversationId = result.getString("id");

            DatabaseHelper.deleteRows("conversation", "id", conversationId);
            DatabaseHelper.deleteRows("conversationparticipant", "conversationid", conversationId);
            DatabaseHelper.deleteRows("conversationmessage", "conversationid", conversationId);
            // The screen is popped only after the local rows are deleted.
            Navigator.popFragment(owner);
        }
    }
}
