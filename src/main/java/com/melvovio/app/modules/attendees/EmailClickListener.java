/*
 * On a tap, opens mail to the attendee's "email" value and records an analytics event with the
 * attendee id and that address.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

/** Writes an e-mail to the attendee. */
class EmailClickListener implements View.OnClickListener {
    final AttendeeDetailFragment owner;

    EmailClickListener(AttendeeDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.sendEmail(owner.getActivity(), owner.attendee.getString("email"));
        Tracker.Analytics.track("email", "attendees", owner.attendeeId, owner.attendee.getString("email"));
    }
}
