/*
 * Runnable that, when run, asks the held scanner fragment to resume scanning.
 */
package com.melvovio.app.modules.leadtracking;

class DelayedScanRunnable implements Runnable {
	final LeadScannerFragment scanner;

	DelayedScanRunnable(LeadScannerFragment scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run() {
		scanner.resumeScanning();
	}
}
