/*
 * On a tap, passes the venue row's telephone value, the host activity and the fragment itself to
 * the call helper.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class VenuePhoneClickListener implements View.OnClickListener {

    final VenueInfoFragment fragment;

    VenuePhoneClickListener(VenueInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        AddressUtils.call(fragment.getHostActivity(), fragment.venue.getString("telephone"), fragment);
    }
}
