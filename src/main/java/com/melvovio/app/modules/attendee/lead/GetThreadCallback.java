/*
 * Delivers null to the listener of a finished lead fetch on the UI thread.
 */
package com.melvovio.app.modules.attendee.lead;

class GetThreadCallback implements Runnable {
	GetThreadCallback(LeadManager.GetThread getThread) {
		this.getThread = getThread;
	}

	final LeadManager.GetThread getThread;

	@Override
	public void run() {
		getThread.listener.onResult(null);
	}
}
