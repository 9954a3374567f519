/*
 * When its broadcast arrives, hides the list fragment's loading bar if there is one, then reloads
 * the conversations.
 */
package com.melvovio.app.modules.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ChannelsRefreshReceiver extends BroadcastReceiver {
    final ConversationListFragment fragment;

    ChannelsRefreshReceiver(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The bar may be absent, for example when the fragment has no view, hence the null check.
        if (fragment.findLoadingBar() != null) {
            fragment.findLoadingBar().setVisibility(View.GONE);
        }
        fragment.loadConversations();
    }
}
