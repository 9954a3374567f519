/*
 * Opens the conversation info screen on click. It passes the fragment's current conversation id as
 * an intent extra and the whole conversation row as a bundle.
 */
package com.melvovio.app.modules.conversation;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;

class ConversationInfoClickListener implements View.OnClickListener {
    final ConversationFragment fragment;
    final FragmentActivity activity;

    ConversationInfoClickListener(ConversationFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        // The conversation is read when the click happens, not at construction, so the extras
        // match whatever conversation the fragment holds at that moment.
        intent.putExtra("id", fragment.getConversation().get("id"));
        Navigator.startActivity(activity, intent, Navigator.REQUEST_CONVERSATION_INFO, StringUtils.toBundle(fragment.getConversation()));
    }
}
