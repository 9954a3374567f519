/*
 * When tapped, passes the detail fragment's attendee data to AddressUtils.addContact and then
 * records an "addcontact" analytics action for the fragment's attendeeId. The attendee map must
 * already be filled when the click arrives.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class AddContactClickListener2
        implements View.OnClickListener {

    final AttendeeDetailFragment fragment;

    AddContactClickListener2(final AttendeeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The display name joins firstname and name with one space, so "Ann" and "Lee" give "Ann
        // Lee". Email and address fall back to empty strings when their keys are absent, while
        // phonenr is passed as get returns it.
        AddressUtils.addContact(fragment.getActivity(), fragment.attendee.get("firstname") + " " + fragment.attendee.get("name"),
                fragment.attendee.get("phonenr"), fragment.attendee.getOrDefault("email", ""), fragment.attendee.getOrDefault("address", ""));
        Tracker.Analytics.trackAction("addcontact", "attendees", fragment.attendeeId); //track analytics
    }

}
