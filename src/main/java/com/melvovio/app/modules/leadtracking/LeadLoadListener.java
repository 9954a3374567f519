/*
 * Handles the end of a lead request for a LeadTrackingFragment: it closes the fragment's open
 * progress dialog, shows a short toast if any lead row still has synced "0", and then asks the
 * parent LeadTabsFragment to refresh its tabs.
 */
package com.melvovio.app.modules.leadtracking;

import android.widget.Toast;

import com.melvovio.app.modules.attendee.lead.LeadManager.LeadRequestListener;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

class LeadLoadListener implements LeadRequestListener {
	final LeadTrackingFragment tracking;
	
	LeadLoadListener(LeadTrackingFragment tracking) {
		this.tracking = tracking;
	}
	
	@Override
	public void onResult(String result) {
		if (tracking.progressDialog != null && tracking.progressDialog.isShowing()) tracking.progressDialog.dismiss();
		
		// The dialog is dismissed before this check, but a detached fragment gets nothing else,
		// since the toast needs the activity and the refresh casts the parent fragment.
		if (tracking.getActivity() == null || tracking.getParentFragment() == null) return;
		
		if (DatabaseHelper.countWhere("leads", "synced", "0") != 0) {
			Toast.makeText(tracking.getActivity(), LocalizedText.getLocalized("leadtracking_alert_message_not_synced"), Toast.LENGTH_SHORT).show();
		}
		
		((LeadTabsFragment)tracking.getParentFragment()).refreshTabs();
	}   
}
