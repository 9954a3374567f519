/*
 * Handler that, on message 1, reads the search text stored under KEY in the message data and runs
 * the invitees fragment's attendee search with it; other message codes are ignored.
 */
package com.melvovio.app.modules.invites;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ExhibitorHandler extends Handler {
    final InviteesFragment fragment;

    ExhibitorHandler(InviteesFragment inviteesFragment) {
        this.fragment = inviteesFragment;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                Bundle bundle = msg.getData();
                String key = bundle.getString("KEY");

                fragment.searchAttendees(key);
                break;
        }
    }
}
