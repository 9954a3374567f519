/*
 * Tells the CreateThread's listener that the create call returned status 200, on the UI thread
 * through runOnUiThread.
 */
package com.melvovio.app.modules.invites.api;

class CreateSuccessRunnable implements Runnable {
    final MeetingRequestApi.CreateThread createThread;

    CreateSuccessRunnable(MeetingRequestApi.CreateThread createThread) {
        this.createThread = createThread;
    }

    @Override
    public void run() {
        createThread.listener.onSuccess();
    }
}
