/*
 * Opens the profile's privacy page and logs the visit. On click it reads "privacyurl" from the
 * profile row and passes it as the "url" extra to Navigator.openPage, using the privacy request
 * code and a localized title. It then records an app-level analytics event labelled with that URL.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;

class PrivacyClickListener implements View.OnClickListener {

    final ProfileFragment owner;
    final DbRow profile;

    PrivacyClickListener(ProfileFragment fragment, DbRow profile) {
        this.owner = fragment;
        this.profile = profile;
    }
    @Override
    public void onClick(View v) {
        String url = this.profile.getString("privacyurl");
        Intent intent = new Intent();
        intent.putExtra("url", url);
        Navigator.openPage(
                owner.getActivity(), intent, Navigator.REQUEST_PRIVACY, LocalizedText.getLocalized("profile_action_privacy")
        );

        Tracker.Analytics.trackEvent(
                "privacy",
                "app",
                AppConfig2.appId,
                url
        );
    }
}
