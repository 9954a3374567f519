/*
 * Tells the sync listener that syncing finished, giving null as its result.
 */
package com.melvovio.app.modules.attendee.lead;

class SyncThreadCallback implements Runnable {
	SyncThreadCallback(LeadManager.SyncThread syncThread) {
		this.syncThread = syncThread;
	}

	final LeadManager.SyncThread syncThread;

	@Override
	public void run() {
		syncThread.listener.onResult(null);
	}
}
