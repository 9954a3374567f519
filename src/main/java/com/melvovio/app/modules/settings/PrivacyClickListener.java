/*
 * Opens the privacy page in the app's web screen when clicked and logs the visit. The URL comes
 * from the privacyurl attribute of the row given at construction and is passed as the "url" extra.
 * The screen title is the localized profile_action_privacy text.
 */
package com.melvovio.app.modules.settings;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;

class PrivacyClickListener
        implements View.OnClickListener {

    final SettingsFragment owner;
    final DbRow attributes;

    PrivacyClickListener(final SettingsFragment owner, final DbRow attributes) {
        this.owner = owner;
        this.attributes =  attributes;
    }

    @Override
    public void onClick(View v) {
        String privacyUrl = attributes.get("privacyurl");
        Intent intent = new Intent();
        intent.putExtra("url", privacyUrl);
        Navigator.navigate(owner.getActivity(), intent, Navigator.WEB_SCREEN, LocalizedText.getText("profile_action_privacy"));
        // This analytics action is keyed to AppConfig.appId, with the same URL as its value.
        Tracker.Analytics.trackActionWithValue("privacy", "app", AppConfig.appId, privacyUrl); //track analytics
    }

}
