/*
 * Tells the StatusThread's listener that the confirm or decline call returned status 200, on the
 * UI thread.
 */
package com.melvovio.app.modules.invites.api;

class StatusSuccessRunnable implements Runnable {
    final MeetingRequestApi.StatusThread statusThread;

    StatusSuccessRunnable(MeetingRequestApi.StatusThread statusThread) {
        this.statusThread = statusThread;
    }

    @Override
    public void run() {
        statusThread.listener.onSuccess();
    }
}
