package com.melvovio.app.modules.leadtracking;

import android.view.View;

import ezvcard.VCard;
import ezvcard.property.Email;

import com.melvovio.app.utils.AddressUtils;

class EmailClickListener implements View.OnClickListener {
	final AttendeeDetailFragment fragment;
	final VCard card;
	
	EmailClickListener(AttendeeDetailFragment fragment, VCard card) {
		this.fragment = fragment;
		this.card = card;
	}
	
	@Override
	public void onClick(View v) {
		AddressUtils.sendEmail(fragment.b(), ((Email) card.b().get(0)).getValue());
	}
}
