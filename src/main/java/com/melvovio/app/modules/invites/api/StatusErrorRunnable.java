/*
 * Hands the server's error text from a failed confirm or decline reply to the StatusThread's
 * listener, on the UI thread.
 */
package com.melvovio.app.modules.invites.api;

class StatusErrorRunnable implements Runnable {
    final MeetingRequestApi.StatusThread statusThread;
    final String msg;

    StatusErrorRunnable(MeetingRequestApi.StatusThread statusThread, String msg) {
        this.statusThread = statusThread;
        this.msg = msg;
    }

    @Override
    public void run() {
        statusThread.listener.onError(msg);
    }
}
