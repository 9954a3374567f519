/*
 * Click handler on the attendee detail screen: with no active user session it starts the login
 * activity for a result, otherwise it opens the send-message screen for the shown attendee and
 * logs an analytics event.
 */
package com.melvovio.app.modules.attendees;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.FormInputs.UserSession;

class AttendeeClickListener implements View.OnClickListener {
    final AttendeeDetailFragment owner;
    final String requestTitle;

    AttendeeClickListener(AttendeeDetailFragment owner, String title) {
        this.owner = owner;
        this.requestTitle = title;
    }

    @Override
    public void onClick(View v) {
        if (!UserSession.isLoggedIn(owner.getHostActivity())) {
            Intent i = Login.createIntent(owner.getHostActivity());
            i.putExtra("homebutton", true);
            i.putExtra("restart", true);
            owner.getHostActivity().startActivityForResult(i, 0);
        } else {
            Intent i = new Intent();
            // The message target comes from the attendee's "id" entry, while the analytics call
            // below uses the fragment's attendeeId field.
            i.putExtra("attendeeid", owner.attendee.get("id"));
            Navigator.open(owner.getHostActivity(), i, Navigator.SEND_MESSAGE, requestTitle);
            Tracker.Analytics.track("sendmessage", "attendees", owner.attendeeId);
        }
    }
}
