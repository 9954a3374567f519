/*
 * Click handler that reads the "travelinfo" text from the fragment's event row and opens it as
 * HTML in the web view screen under a localized title.
 */
package com.melvovio.app.modules.info;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;

class InfoClickListener implements View.OnClickListener {

	final VenueHeaderFragment fragment;
	
	InfoClickListener(VenueHeaderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		String html = fragment.eventRow.getText("travelinfo", false);
		Intent i2 = new Intent();
		// The web view screen receives the raw text through the "html" extra, with no escaping or
		// wrapping here.
		i2.putExtra("html", html);

		Navigator.open(fragment.getActivity(), i2, Navigator.WEBVIEW, LocalizedText.getLocalized("info_action_info"));

		// Tracking runs after navigation is requested and is keyed by the fragment's event id.
		Tracker.instance.track("travelinfo", "event", fragment.eventId);
	}

}
