/*
 * Click handler that, on each tap, passes the fragment's activity and the registrant's "email"
 * entry to AddressUtils.sendEmail.
 */
package com.melvovio.app.modules.attendeedetail;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class EmailClickListener implements View.OnClickListener
{
    // region Fields

    final AttendeeDetailFragment fragment;

    // endregion Fields

    EmailClickListener(final AttendeeDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v)
    {
        // Read per click rather than stored, so it follows whatever registrant the fragment
        // currently holds.
        AddressUtils.sendEmail(fragment.getActivity(), fragment.registrant.get("email"));
    }
}
