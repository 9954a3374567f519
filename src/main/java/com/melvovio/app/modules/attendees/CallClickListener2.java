/*
 * Starts a call to the detail fragment's attendee on click. It passes the host activity, the
 * attendee's phonenr and the fragment itself to AddressUtils.callNumber.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class CallClickListener2
        implements View.OnClickListener {

    final AttendeeDetailFragment fragment;

    CallClickListener2(final AttendeeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.callNumber(fragment.getActivity(), fragment.attendee.get("phonenr"), fragment);
    }

}
