package com.melvovio.app.modules.messaging;

class ScrollToLastMessage implements Runnable {

    final ConversationCallback callback;

    ScrollToLastMessage(ConversationCallback conversationCallback) {
        this.callback = conversationCallback;
    }

    public void run() {
        callback.fragment.messagesView.h(callback.fragment.adapter.a() - 1);
    }
}
