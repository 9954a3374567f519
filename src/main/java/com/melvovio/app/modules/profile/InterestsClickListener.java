/*
 * Opens the interests screen from the profile fragment's activity through Navigator, with a fresh
 * empty Intent and the localized interests title.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

class InterestsClickListener implements View.OnClickListener {
	final ProfileFragment owner;

	InterestsClickListener(ProfileFragment owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		Navigator.open(owner.getActivity(), new Intent(), Navigator.INTERESTS, LocalizedText.getLocalized("interests_title_interests"));
	}
}
