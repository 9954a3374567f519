/*
 * Forwards the position and label chosen in an AlertDialogs list unchanged to
 * SettingsFragment.applyMetric.
 */
package com.melvovio.app.modules.settings;

import com.melvovio.app.views.AlertDialogs;

class MetricItemClickListener
        implements AlertDialogs.ListItemClickListener {

    final SettingsFragment owner;

    MetricItemClickListener(final SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(int which, String itemLabel) {
        owner.applyMetric(which, itemLabel);
    }

}
