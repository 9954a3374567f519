/*
 * Handles a click by asking Navigator to open the status module from the fragment's host activity,
 * with an empty Intent and a localized title.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.Navigator;

class StatusClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    StatusClickListener(ProfileFragment profileFragment) {
        fragment = profileFragment;
    }

    @Override
    public void onClick(View v) {
        // The title is looked up under the status_title_status key on every click rather than
        // stored in a field.
        Navigator.open(fragment.getActivity(), new Intent(), Navigator.MODULE_STATUS, LocalizedText.getLocalized("status_title_status"));
    }
}
