/*
 * Click handler that passes the contact's "phonenr" value, the activity and the fragment to the
 * call helper, then logs a "call" event with the event id and that number.
 */
package com.melvovio.app.modules.info;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class PhoneClickListener implements View.OnClickListener {

	final VenueHeaderFragment fragment;
	
	PhoneClickListener(VenueHeaderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AddressUtils.call(fragment.getActivity(), fragment.contact.get("phonenr"), fragment);
		Tracker.instance.track("call", "event", fragment.eventId, fragment.contact.get("phonenr"));
	}

}
