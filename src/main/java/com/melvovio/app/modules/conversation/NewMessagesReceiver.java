/*
 * Reloads the conversation list fragment's conversations whenever a broadcast reaches this
 * receiver; the intent's contents are not read.
 */
package com.melvovio.app.modules.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NewMessagesReceiver extends BroadcastReceiver {
    final ConversationListFragment messagesFragment;

    NewMessagesReceiver(ConversationListFragment messagesFragment) {
        this.messagesFragment = messagesFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("FRD_REF", "new messages broadcast");
        messagesFragment.loadConversations();
    }
}
