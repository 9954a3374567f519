/*
 * Forwards a click to the profile fragment's submit method.
 */
package com.melvovio.app.modules.profile;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

	final ProfileFragment owner;

	SubmitClickListener(ProfileFragment owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.submit();
	}

}
