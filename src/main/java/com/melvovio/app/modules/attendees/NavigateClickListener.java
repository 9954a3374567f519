package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class NavigateClickListener implements View.OnClickListener {

    final AttendeeInfoFragment owner;

    NavigateClickListener(AttendeeInfoFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.openMap(owner.getActivity(), owner.attendee.getString("address"));
    }
}
