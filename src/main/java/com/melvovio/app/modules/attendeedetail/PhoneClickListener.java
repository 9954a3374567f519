/*
 * Click handler that, on each tap, hands the registrant's "phonenr" entry and the fragment's
 * activity to AddressUtils.callNumber.
 */
package com.melvovio.app.modules.attendeedetail;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class PhoneClickListener implements View.OnClickListener
{
    // region Fields

    final AttendeeDetailFragment fragment;

    // endregion Fields

    PhoneClickListener(final AttendeeDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v)
    {
        // Unlike the address and email handlers, this also passes the fragment itself as a third
        // argument.
        AddressUtils.callNumber(fragment.getActivity(), fragment.registrant.get("phonenr"), fragment);
    }
}
