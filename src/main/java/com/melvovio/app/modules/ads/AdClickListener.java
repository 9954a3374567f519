/*
 * Handles a tap on the ad image: when the fragment still has a host activity, it logs an ad click
 * with the ad's id, opens the ad's website and closes the ad screen.
 */
package com.melvovio.app.modules.ads;

import android.app.Activity;
import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Tracker;

class AdClickListener implements View.OnClickListener {

    final FullscreenAdFragment fragment;
    final DbRow adData;

    AdClickListener(FullscreenAdFragment fragment, DbRow adData) {
        this.fragment = fragment;
        this.adData = adData;
    }

    @Override
    public void onClick(final View v) {
        Activity context = fragment.getHostActivity();
        // A null host means the fragment is detached, so the tap is ignored.
        if(context != null) {
            Tracker.Analytics.trackEvent("adclick", "ad", this.adData.getString("id"));
            AddressUtils.openWebsite(context, this.adData.getString("website"));
            context.finish();
        }
    }
}
