/*
 * Forwards any click to the tracking fragment's sendLeadsByEmail, whichever view was clicked.
 */
package com.melvovio.app.modules.leadtracking;

import android.view.View;

class EmailListener implements View.OnClickListener {
	final LeadTrackingFragment tracking;
	
	EmailListener(LeadTrackingFragment tracking) {
		this.tracking = tracking;
	}
	
	@Override
	public void onClick(View v) {
		tracking.sendLeadsByEmail();
	}
}
