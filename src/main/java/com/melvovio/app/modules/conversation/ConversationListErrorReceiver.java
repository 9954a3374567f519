/*
 * Reacts to an error broadcast aimed at the conversation list: it hides the fragment's loading
 * bar, then shows an alert with an empty title whose text is the intent's error extra or, when
 * that extra is absent, a localized generic failure message.
 */
package com.melvovio.app.modules.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

class ConversationListErrorReceiver extends BroadcastReceiver {

    final ConversationListFragment fragment;

    ConversationListErrorReceiver(ConversationListFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The loading bar lookup can return null, so the bar is hidden only when it is found.
        if (fragment.findLoadingBar() != null) {
            fragment.findLoadingBar().setVisibility(View.GONE);
        }

        if (intent.hasExtra("error")) {
            AlertDialogs.show(fragment.getActivity(), false, "",
                    intent.getStringExtra("error"));
        } else {
            AlertDialogs.show(fragment.getActivity(), false, "",
                    LocalizedText.getLocalized("general_alert_message_something_wrong"));
        }
    }
}
