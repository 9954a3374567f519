/*
 * Forwards the position picked in an AlertDialogs list to the fragment's option handler; the
 * item's text value is not passed on.
 */
package com.melvovio.app.modules.messaging;

import com.melvovio.app.views.AlertDialogs;

class ConversationItemClickListener implements AlertDialogs.ListItemClickListener {

    final ConversationFragment fragment;

    ConversationItemClickListener(ConversationFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onItemClick(int which, String value) {
        fragment.handleOptionSelected(which);
    }
}
