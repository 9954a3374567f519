/*
 * Broadcast receiver that holds a reference to its conversation fragment, while onReceive does
 * nothing with the context or the intent it receives.
 */
package com.melvovio.app.modules.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConversationFragmentReceiver extends BroadcastReceiver {
    final ConversationFragment fragment;

    ConversationFragmentReceiver(ConversationFragment conv) {
        fragment = conv;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
