/*
 * On click, opens the attendee's facebook value through AddressUtils.openFacebook with an empty
 * third argument. It then logs a "facebook" analytics action that carries the attendee id and that
 * same value.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class FacebookClickListener2
        implements View.OnClickListener {

    final AttendeeDetailFragment fragment;

    FacebookClickListener2(final AttendeeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.openFacebook(fragment, fragment.attendee.get("facebook"), "");
        Tracker.Analytics.trackActionWithValue("facebook", "attendees", fragment.attendeeId, fragment.attendee.get("facebook")); //track analytics
    }

}
