/*
 * Click handler on the attendee detail screen that sends a signed-out user to the login activity
 * and otherwise opens a one-on-one chat with the shown attendee through PubNubChatManager.
 */
package com.melvovio.app.modules.attendees;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.FormInputs.UserSession;

class HomeLoginClickListener implements View.OnClickListener {
    final AttendeeDetailFragment owner;

    HomeLoginClickListener(AttendeeDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (!UserSession.isLoggedIn(owner.getHostActivity())) {
            Intent i = Login.createIntent(owner.getHostActivity());
            i.putExtra("homebutton", true);
            i.putExtra("restart", true);
            owner.getHostActivity().startActivityForResult(i, 0);
        } else {
            // The chat is keyed by the attendee's "registrantid" entry; the two trailing arguments
            // are passed as null.
            PubNubChatManager.openOneOnOneChat(owner.getHostActivity(), owner.attendee.get("registrantid"), null, null);
        }
    }
}
