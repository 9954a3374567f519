/*
 * Opens the tracking fragment's sync dialog when the view is clicked.
 */
package com.melvovio.app.modules.leadtracking;

import android.view.View;

class SyncMailListener implements View.OnClickListener {
	final LeadTrackingFragment tracking;
	
	SyncMailListener(LeadTrackingFragment tracking) {
		this.tracking = tracking;
	}
	
	@Override
	public void onClick(View v) {
		tracking.showSyncDialog();
	}
}
