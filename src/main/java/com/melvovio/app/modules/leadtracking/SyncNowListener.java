/*
 * Confirms a lead sync. It closes the dialog, starts LeadManager.syncLeads with the fragment's
 * lead load listener, and shows the fragment's progress dialog.
 */
package com.melvovio.app.modules.leadtracking;

import android.view.View;

import com.melvovio.app.modules.attendee.lead.LeadManager;
import com.melvovio.app.views.ConfirmDialog;

class SyncNowListener implements ConfirmDialog.IPositiveButtonClickListener {
	final LeadTrackingFragment tracking;
	
	SyncNowListener(LeadTrackingFragment tracking) {
		this.tracking = tracking;
	}
	
	@Override
	public void onPositiveClick(View v, ConfirmDialog dialog) {
		dialog.dismiss();
		LeadManager.syncLeads(tracking.getActivity(), tracking.leadLoadListener, 64);
		tracking.progressDialog.show();
	}
}
