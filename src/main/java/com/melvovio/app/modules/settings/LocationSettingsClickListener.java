/*
 * Opens the system location-source settings screen when clicked. The intent is started through
 * startActivity on the pager adapter's owner, so that owner handles the launch.
 */
package com.melvovio.app.modules.settings;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class LocationSettingsClickListener
        implements View.OnClickListener {

    final PermissionPagerFragment.SettingsPagerAdapter adapter;

    LocationSettingsClickListener(final PermissionPagerFragment.SettingsPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        adapter.owner.startActivity(intent);
    }

}
