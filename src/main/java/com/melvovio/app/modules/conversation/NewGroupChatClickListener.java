/*
 * Click handler for the new-chat fragment that opens the new group chat screen for a result,
 * passing a localized title and request code 1.
 */
package com.melvovio.app.modules.conversation;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

class NewGroupChatClickListener implements View.OnClickListener {
    final NewChatFragment fragment;

    NewGroupChatClickListener(NewChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        // The intent is built with no extras; the destination, title and request code go to
        // Navigator as separate arguments.
        Intent intent = new Intent();
        // getActivity returns null while the fragment is not attached to an activity, so a tap
        // then does nothing.
        if (activity != null) {
            Navigator.openForResult(activity, intent, Navigator.NEW_GROUP_CHAT, LocalizedText.getLocalized("inbox_title_new_groupchat"), 1);
        }
    }
}
