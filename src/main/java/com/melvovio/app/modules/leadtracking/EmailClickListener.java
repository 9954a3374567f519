/*
 * Handles an email tap in one of two modes, chosen by the constructor used. With a lead tracking
 * fragment it sends the leads by email. Otherwise it opens an email to the card's first address
 * from the detail fragment's activity.
 */
package com.melvovio.app.modules.leadtracking;

import android.view.View;

import ezvcard.VCard;
import ezvcard.property.Email;

import com.melvovio.app.utils.AddressUtils;

class EmailClickListener implements View.OnClickListener {
	final AttendeeDetailFragment fragment;
	final VCard card;
	final LeadTrackingFragment tracking;
	
	EmailClickListener(AttendeeDetailFragment fragment, VCard card) {
		this.fragment = fragment;
		this.card = card;
		this.tracking = null;
	}

	EmailClickListener(LeadTrackingFragment fragment) {
		this.tracking = fragment;
		this.fragment = null;
		this.card = null;
	}
	
	@Override
	public void onClick(View v) {
		// The tracking mode is checked first; in that mode the fragment and card fields are null.
		if (tracking != null) {
			tracking.sendLeadsByEmail();
			return;
		}
		AddressUtils.sendEmail(fragment.getActivity(), ((Email) card.getEmails().get(0)).getValue());
	}
}
