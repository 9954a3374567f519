/*
 * Click handler that sends every tap on its view to the owning conversation fragment, which shows
 * its launcher picker.
 */
package com.melvovio.app.modules.conversation;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ConversationFragment fragment;

    ActionClickListener(ConversationFragment conv) {
        fragment = conv;
    }

    @Override
    public void onClick(View v) {
        fragment.showLauncherPicker();
    }
}
