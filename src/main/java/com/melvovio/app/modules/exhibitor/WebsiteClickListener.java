/*
 * Click handler that hands the exhibitor's web value and the fragment itself to the website
 * helper, then logs a website event with the exhibitor id.
 */
package com.melvovio.app.modules.exhibitor;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class WebsiteClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    WebsiteClickListener(ExhibitorDetailFragment exhibitorDetailFragment) {
        this.fragment = exhibitorDetailFragment;
    }

    @Override
    public void onClick(View v) {
        String website = fragment.row.getString("web");

        AddressUtils.openWebsite(fragment, website, "");

        Tracker.Analytics.track("website", "exhibitor", fragment.row.getString("id"));
    }
}
