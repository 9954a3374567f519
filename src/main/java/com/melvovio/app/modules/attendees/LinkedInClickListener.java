/*
 * Handles clicks for an attendee's LinkedIn entry. Each click reads the owner's "linkedin" field
 * at that moment and passes it to AddressUtils.openProfile with an empty third argument.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class LinkedInClickListener implements View.OnClickListener {

    final AttendeeDetailFragment owner;

    LinkedInClickListener(AttendeeDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.openProfile(owner, owner.attendee.getString("linkedin"), "");
    }
}
