/*
 * Clicking the bound view hands the owning detail fragment's attendee data to
 * AddressUtils.addContact, which receives a prefilled name, phone, email and address.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class AddContactClickListener implements View.OnClickListener {

    final AttendeeDetailFragment owner;

    AddContactClickListener(AttendeeDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // The name joins first name and surname with one space, while email and address fall back
        // to empty strings when missing.
        AddressUtils.addContact(owner.getActivity(),
                owner.attendee.getString("firstname") + " " + owner.attendee.getString("name"),
                owner.attendee.getString("phonenr"),
                owner.attendee.getStringOrDefault("email", ""),
                owner.attendee.getStringOrDefault("address", ""));
    }
}
