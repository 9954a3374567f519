/*
 * Sleeps four seconds off the UI thread, then posts a RemoveAlreadyScannedMessage to the UI thread
 * so the message view is taken out of the scanner's container.
 */
package com.melvovio.app.modules.leadtracking;

import android.app.Activity;
import android.widget.TextView;

class AlreadyScannedTimer extends Thread {
	final LeadScannerFragment scanner;
	final TextView view;
	
	AlreadyScannedTimer(LeadScannerFragment scanner, TextView view) {
		this.scanner = scanner;
		this.view = view;
	}
	
	@Override
	public void run() {
		try {
			sleep(4000);
		} catch (InterruptedException e) {}

		Activity activity = scanner.getActivity();
		// Nothing is posted once the fragment has no activity or its container is gone.
		if (activity != null && scanner.container != null && view != null) {
			activity.runOnUiThread(new RemoveAlreadyScannedMessage(this));
		}
	}
}
