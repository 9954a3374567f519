/*
 * Posted to the UI thread after a lead is stored, it hands the saved row's scannedcode value to
 * the listener.
 */
package com.melvovio.app.modules.attendee.lead;

import com.melvovio.app.utils.DbRow;

final class ScannedCodeRunnable implements Runnable {
	
	final LeadManager.LeadRequestListener listener;
	final DbRow row;

	ScannedCodeRunnable(LeadManager.LeadRequestListener listener, DbRow row) {
		this.listener = listener;
		this.row = row;
	}


	@Override
	public void run() {
		listener.onResult(row.get("scannedcode"));
	}
}
