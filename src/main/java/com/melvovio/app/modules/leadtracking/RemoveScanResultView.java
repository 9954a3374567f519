/*
 * Removes the timer's view from the scanner's container, checking both for null because this runs
 * later on the UI thread.
 */
package com.melvovio.app.modules.leadtracking;

class RemoveScanResultView implements Runnable {
	final ScanResultTimer timer;
	
	RemoveScanResultView(ScanResultTimer timer) {
		this.timer = timer;
	}
	
	@Override
	public void run() {
		if (timer.scanner.container != null && timer.view != null) {
			timer.scanner.container.removeView(timer.view);
		}
	}
}
