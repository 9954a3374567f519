/*
 * Hands the server's error text from a failed create reply to the CreateThread's listener, on the
 * UI thread through runOnUiThread.
 */
package com.melvovio.app.modules.invites.api;

class CreateErrorRunnable implements Runnable {
    final MeetingRequestApi.CreateThread createThread;
    final String msg;

    CreateErrorRunnable(MeetingRequestApi.CreateThread createThread, String msg) {
        this.createThread = createThread;
        this.msg = msg;
    }

    @Override
    public void run() {
        createThread.listener.onError(msg);
    }
}
