/*
 * Handles clicks for an attendee's Facebook entry. Each click reads the owner's "facebook" field
 * at that moment and passes it to AddressUtils.openProfile with an empty third argument.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class FacebookClickListener implements View.OnClickListener {

    final AttendeeDetailFragment owner;

    FacebookClickListener(AttendeeDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.openProfile(owner, owner.attendee.getString("facebook"), "");
    }
}
