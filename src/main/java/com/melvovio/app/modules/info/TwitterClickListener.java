/*
 * Opens the venue's Twitter URL, taken from the host fragment's venue data, when the attached view
 * is clicked.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;

class TwitterClickListener implements View.OnClickListener {
    final VenueInfoFragment host;

    TwitterClickListener(VenueInfoFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.openUrl(this.host, this.host.venue.getString("twitterurl"), "");
    }
}
