/*
 * Click handler that, on each tap, passes the fragment's activity and the registrant's "address"
 * entry to AddressUtils.openNavigation.
 */
package com.melvovio.app.modules.attendeedetail;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class AddressClickListener implements View.OnClickListener
{
    // region Fields

    final AttendeeDetailFragment fragment;

    // endregion Fields

    AddressClickListener(final AttendeeDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v)
    {
        // Both values are read at click time rather than cached, so the fragment's latest
        // registrant is used.
        AddressUtils.openNavigation(fragment.getActivity(), fragment.registrant.get("address"));
    }
}
