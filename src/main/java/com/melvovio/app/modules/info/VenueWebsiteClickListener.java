/*
 * Opens the venue's website in the app's web view screen when its row is tapped.
 */
package com.melvovio.app.modules.info;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class VenueWebsiteClickListener implements View.OnClickListener {

	final VenueInfoFragment fragment;
	
	VenueWebsiteClickListener(VenueInfoFragment venueInfoFragment) {
		this.fragment = venueInfoFragment;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		// The URL is read at click time from the fragment's current venue row.
		i.putExtra("url", fragment.venue.get("website"));
		Navigator.open(fragment.getActivity(), i, Navigator.WEBVIEW, null);
	}

}
