/*
 * Opens the system Wi-Fi settings screen when clicked. It launches Settings.ACTION_WIFI_SETTINGS
 * through startActivity on the pager adapter's owner.
 */
package com.melvovio.app.modules.settings;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class WifiSettingsClickListener
        implements View.OnClickListener {

    final PermissionPagerFragment.SettingsPagerAdapter adapter;

    WifiSettingsClickListener(final PermissionPagerFragment.SettingsPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        adapter.owner.startActivity(intent);
    }

}
