/*
 * Runnable that scrolls the fragment's message list to its last item, at index adapter item count
 * minus one.
 */
package com.melvovio.app.modules.conversation;

class ScrollToLastMessage implements Runnable {

    final ConversationCallback callback;

    ScrollToLastMessage(ConversationCallback conversationCallback) {
        this.callback = conversationCallback;
    }

    public void run() {
        callback.fragment.messagesView.scrollToPosition(callback.fragment.adapter.getItemCount() - 1);
    }
}
