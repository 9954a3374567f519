/*
 * Opens the event's "website" value through AddressUtils with the header fragment and an empty
 * third argument, then tracks a "website" event with the event id and the URL, which is read from
 * the event row again.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class WebsiteClickListener implements View.OnClickListener {

    final VenueHeaderFragment header;

    WebsiteClickListener(final VenueHeaderFragment header) {
        this.header = header;
    }

    @Override
    public void onClick(final View v) {
        String website = this.header.event.getString("website");

        AddressUtils.openUrl(this.header, website, "");

        Tracker.Analytics.trackEvent("website", "event", this.header.eventId, this.header.event.getString("website"));
    }
}
