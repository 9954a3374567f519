package com.melvovio.app.modules.info;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class WebsiteClickListener2 implements View.OnClickListener {

	final VenueInfoFragment fragment;
	
	WebsiteClickListener2(VenueInfoFragment venueInfoFragment) {
		this.fragment = venueInfoFragment;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.putExtra("url", fragment.venue.get("website"));
		Navigator.open(fragment.getActivity(), i, Navigator.WEBVIEW, null);
	}

}
