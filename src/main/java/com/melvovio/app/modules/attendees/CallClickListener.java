/*
 * On click, dials the attendee's phone number through AddressUtils with the fragment passed along,
 * then records a call event for analytics.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class CallClickListener implements View.OnClickListener {

    final AttendeeDetailFragment owner;

    CallClickListener(AttendeeDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.dial(owner.getActivity(), owner.attendee.getString("phonenr"), owner);
        // The event carries the attendee id and the same phone number, read again from the record.
        Tracker.Analytics.track("call", "attendees", owner.attendeeId, owner.attendee.getString("phonenr"));
    }
}
