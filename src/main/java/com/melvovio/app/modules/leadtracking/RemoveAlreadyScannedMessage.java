/*
 * Runs on the UI thread and removes the timer's view from the scanner's container.
 */
package com.melvovio.app.modules.leadtracking;

class RemoveAlreadyScannedMessage implements Runnable {
	final AlreadyScannedTimer timer;
	
	RemoveAlreadyScannedMessage(AlreadyScannedTimer timer) {
		this.timer = timer;
	}
	
	@Override
	public void run() {
		timer.scanner.container.removeView(timer.view);
	}
}
