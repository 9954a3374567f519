/*
 * On click, reads the attendee's address from the detail fragment's record and passes it to
 * AddressUtils.openMap.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class NavigateClickListener implements View.OnClickListener {

    final AttendeeDetailFragment owner;

    NavigateClickListener(AttendeeDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.openMap(owner.getActivity(), owner.attendee.getString("address"));
    }
}
