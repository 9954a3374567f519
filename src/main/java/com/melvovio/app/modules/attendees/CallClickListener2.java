package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class CallClickListener2
        implements View.OnClickListener {

    final AttendeeProfileFragment fragment;

    CallClickListener2(final AttendeeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.callNumber(fragment.b(), fragment.attendee.get("phonenr"), fragment);
    }

}
