package com.melvovio.app.modules.conversation;

import android.view.View;

/** When the message list gets shorter (the keyboard opens), the last message stays in view. */
class ConversationCallback implements View.OnLayoutChangeListener {
    final ConversationFragment fragment;

    ConversationCallback(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom < oldBottom && fragment.adapter != null) {
            v.post(new ScrollToLastMessage(this));
        }
    }
}
