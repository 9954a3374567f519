/*
 * Passes the raw lead/mail response to the mail sender's listener once posted to the UI thread.
 */
package com.melvovio.app.modules.attendee.lead;

class SendThreadCallback implements Runnable {
	SendThreadCallback(LeadManager.SendThread sendThread, String response) {
		this.sendThread = sendThread;
		this.response = response;
	}

	final LeadManager.SendThread sendThread;
	final String response;

	@Override
	public void run() {
		sendThread.listener.onResult(response);
	}
}
