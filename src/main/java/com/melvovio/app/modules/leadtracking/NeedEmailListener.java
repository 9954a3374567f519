/*
 * Once the email dialog reports a saved address, it sends the leads by email again through the
 * tracking fragment.
 */
package com.melvovio.app.modules.leadtracking;

import com.melvovio.app.modules.favorites.email.EmailDialog.EmailDialogListener;

class NeedEmailListener implements EmailDialogListener {
	final LeadTrackingFragment tracking;
	
	NeedEmailListener(LeadTrackingFragment tracking) {
		this.tracking = tracking;
	}
	
	@Override
	public void onEmailSaved() {
		tracking.sendLeadsByEmail();
	}
}
