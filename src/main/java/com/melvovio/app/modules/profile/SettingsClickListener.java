/*
 * Opens the settings page from the profile screen, titled with the localized settings title and
 * launched from the fragment's activity.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

class SettingsClickListener implements View.OnClickListener {
    final ProfileFragment owner;

    SettingsClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent settingsIntent = new Intent();
        // Unlike the travel details link, this page gets an intent that carries the
        // from_my_profile flag set to true.
        settingsIntent.putExtra("from_my_profile", true);
        Navigator.openPage(
                owner.getActivity(),
                settingsIntent,
                Navigator.SETTINGS_PAGE,
                LocalizedText.getLocalized("settings_title_page")
        );
    }
}
