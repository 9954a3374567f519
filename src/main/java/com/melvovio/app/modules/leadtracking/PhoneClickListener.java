/*
 * On click, asks AddressUtils to call the telephone's text, passing the detail fragment's activity
 * and the fragment itself; the telephone is fixed when the listener is built.
 */
package com.melvovio.app.modules.leadtracking;

import android.view.View;

import ezvcard.property.Telephone;

import com.melvovio.app.utils.AddressUtils;

class PhoneClickListener implements View.OnClickListener {
	final AttendeeDetailFragment fragment;
	final Telephone telephone;
	
	PhoneClickListener(AttendeeDetailFragment fragment, Telephone telephone) {
		this.fragment = fragment;
		this.telephone = telephone;
	}
	
	@Override
	public void onClick(View v) {
		AddressUtils.callNumber(fragment.getActivity(), telephone.getText(), fragment);
	}
}
