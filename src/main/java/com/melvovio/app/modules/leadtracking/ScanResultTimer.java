/*
 * Keeps a scan result view up for four seconds, then posts RemoveScanResultView to the UI thread,
 * which checks the container and view itself.
 */
package com.melvovio.app.modules.leadtracking;

import android.app.Activity;
import android.widget.TextView;

class ScanResultTimer extends Thread {
	final LeadScannerFragment scanner;
	final TextView view;
	
	ScanResultTimer(LeadScannerFragment scanner, TextView view) {
		this.scanner = scanner;
		this.view = view;
	}
	
	@Override
	public void run() {
		try {
			sleep(4000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Activity activity = scanner.getActivity();
		// Without an activity, nothing is posted.
		if (activity != null) {
			activity.runOnUiThread(new RemoveScanResultView(this));
		}
	}
}
