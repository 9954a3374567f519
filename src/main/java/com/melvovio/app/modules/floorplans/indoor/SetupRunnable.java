/*
 * Runnable that calls onSetupDone on the listener held by the given IndoorRouter.SetupThread
 * whenever it runs.
 */
package com.melvovio.app.modules.floorplans.indoor;

class SetupRunnable implements Runnable {
	final IndoorRouter.SetupThread thread;
	
	SetupRunnable(IndoorRouter.SetupThread thread) {
		this.thread = thread;
	}
	
	@Override
	public void run() {
		thread.listener.onSetupDone();
	}
}
