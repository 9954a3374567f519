/*
 * Handles a click by opening the host fragment's venue address in a map, then logging a navigate
 * event for the venue id.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class AddressClickListener implements View.OnClickListener {
    final VenueHeaderFragment host;

    AddressClickListener(VenueHeaderFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Reads the host's venue at click time, so the address used is the one currently held.
        AddressUtils.openMap(host.getContext(), host.venue.getString("address"));
        Tracker.Analytics.trackEvent("navigate", "event", host.venueId);
    }
}
