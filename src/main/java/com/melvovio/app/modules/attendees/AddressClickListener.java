/*
 * Click handler that reads the owning attendee detail fragment's "address" entry at click time and
 * passes it with the host activity to AddressUtils.showAddress.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class AddressClickListener implements View.OnClickListener {
    final AttendeeDetailFragment owner;

    AddressClickListener(AttendeeDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String address = owner.attendee.get("address");
        AddressUtils.showAddress(owner.getHostActivity(), address);
    }
}
