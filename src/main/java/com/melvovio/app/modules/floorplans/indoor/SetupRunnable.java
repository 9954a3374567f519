package com.melvovio.app.modules.floorplans.indoor;

class SetupRunnable implements Runnable {
	final FloorplanView.SetupThread thread;
	
	SetupRunnable(FloorplanView.SetupThread thread) {
		this.thread = thread;
	}
	
	@Override
	public void run() {
		thread.listener.onSetupFinished();
	}
}
