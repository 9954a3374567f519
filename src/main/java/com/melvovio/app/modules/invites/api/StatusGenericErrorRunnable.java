/*
 * Reports a confirm or decline call whose reply could not be handled to the StatusThread's
 * listener, using the localized general_alert_message_something_wrong text.
 */
package com.melvovio.app.modules.invites.api;

import com.melvovio.app.utils.localization.LocalizedText;

class StatusGenericErrorRunnable implements Runnable {
    final MeetingRequestApi.StatusThread statusThread;

    StatusGenericErrorRunnable(MeetingRequestApi.StatusThread statusThread) {
        this.statusThread = statusThread;
    }

    @Override
    public void run() {
        statusThread.listener.onError(LocalizedText.getLocalized("general_alert_message_something_wrong"));
    }
}
