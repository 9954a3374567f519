/*
 * Reloads the held fragment's messages when a broadcast carries that fragment's conversation id;
 * broadcasts naming another conversation, or carrying no id, are ignored.
 */
package com.melvovio.app.modules.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConversationReloadReceiver extends BroadcastReceiver {
    final ConversationFragment fragment;

    ConversationReloadReceiver(ConversationFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.hasExtra("conversationid") && intent.getStringExtra("conversationid").equals(fragment.conversationId)){
            fragment.reloadMessages();
        }
    }
}
