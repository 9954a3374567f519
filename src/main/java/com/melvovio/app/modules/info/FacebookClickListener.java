/*
 * Opens the venue's Facebook URL, read from the host fragment's venue data, when the attached view
 * is clicked.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class FacebookClickListener implements View.OnClickListener {

    final VenueInfoFragment host;

    FacebookClickListener(VenueInfoFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.openUrl(host, this.host.venue.getString("facebookurl"), "");
    }
}
