/*
 * Makes the list fragment's loading bar visible each time a broadcast reaches this receiver,
 * whatever the intent holds.
 */
package com.melvovio.app.modules.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ViewShowReceiver extends BroadcastReceiver {
    final ConversationListFragment fragment;

    ViewShowReceiver(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the fragment has no loading bar, for example because its view is gone, the
        // broadcast is ignored.
        if (fragment.findLoadingBar() != null) {
            fragment.findLoadingBar().setVisibility(View.VISIBLE);
        }
    }
}
