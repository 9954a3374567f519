/*
 * On a tap, reads the venue row's email field from the venue info fragment and passes it, with the
 * host activity, to the e-mail opener.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class VenueEmailClickListener implements View.OnClickListener {

    final VenueInfoFragment fragment;

    VenueEmailClickListener(VenueInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        AddressUtils.openEmail(fragment.getHostActivity(), fragment.venue.getString("email"));
    }
}
