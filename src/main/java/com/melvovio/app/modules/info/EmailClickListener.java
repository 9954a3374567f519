/*
 * Opens an email to the venue contact's address from the fragment's activity, then records a
 * "mail" tracking event with the event id and that same address.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class EmailClickListener implements View.OnClickListener {
	
	final VenueHeaderFragment fragment;
	
	EmailClickListener(VenueHeaderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AddressUtils.sendEmail(fragment.getActivity(), fragment.contact.get("email"));
		Tracker.instance.track("mail", "event", fragment.eventId, fragment.contact.get("email"));
	}

}
