/*
 * Opens an attendee screen on click. The detail fragment's attendee id goes into the intent as
 * "attendeeid", and Navigator shows ATTENDEE_SCREEN with the string given at construction.
 */
package com.melvovio.app.modules.attendees;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class AttendeeClickListener2
        implements View.OnClickListener {

    final AttendeeDetailFragment fragment;
    /**
     * Passed unchanged to Navigator.navigate as its last argument.
     */
    final String target;

    AttendeeClickListener2(final AttendeeDetailFragment fragment, final String itemKey) {
        this.fragment = fragment;
        this.target = itemKey;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent();
        intent.putExtra("attendeeid", fragment.attendee.get("id"));
        Navigator.navigate(fragment.getActivity(), intent, Navigator.ATTENDEE_SCREEN, target);
    }

}
