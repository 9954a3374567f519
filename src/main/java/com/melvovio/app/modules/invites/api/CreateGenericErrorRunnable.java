/*
 * Reports a create call whose reply could not be handled to the CreateThread's listener, using the
 * localized text under general_alert_message_something_wrong.
 */
package com.melvovio.app.modules.invites.api;

import com.melvovio.app.utils.localization.LocalizedText;

class CreateGenericErrorRunnable implements Runnable {
    final MeetingRequestApi.CreateThread createThread;

    CreateGenericErrorRunnable(MeetingRequestApi.CreateThread createThread) {
        this.createThread = createThread;
    }

    @Override
    public void run() {
        createThread.listener.onError(LocalizedText.getLocalized("general_alert_message_something_wrong"));
    }
}
