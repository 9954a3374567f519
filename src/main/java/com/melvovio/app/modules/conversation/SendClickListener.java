/*
 * Handles a click on the send button by trimming the message field and passing any text, with the
 * fragment's conversation id, to PubNubChatManager.
 */
package com.melvovio.app.modules.conversation;

import android.view.View;

import com.melvovio.app.TCActivity;

/** The send button: publishes the typed message into the conversation and clears the field. */
class SendClickListener implements View.OnClickListener {
    final ConversationFragment fragment;

    SendClickListener(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Trimming first means a message made only of spaces counts as empty.
        String message = fragment.messageInput.getText().toString().trim();
        // Nothing is sent when the text is empty or when the host activity is not a TCActivity.
        if (!message.isEmpty() && fragment.getActivity() instanceof TCActivity) {
            PubNubChatManager.sendConversationMessage((TCActivity) fragment.getActivity(), fragment.getConversation().get("id"), message);
        }
        // The attachment is cleared on every click, even when nothing was sent.
        fragment.clearAttachment();
    }
}
