/*
 * Handles the session detail action button. When opened from the agenda it toggles the agenda
 * entry; otherwise it starts registration through RegistrationHelper if online, or shows a generic
 * error toast if offline.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.RegistrationHelper;
import com.melvovio.app.utils.localization.LocalizedText;

class RetryClickListener implements View.OnClickListener {

    private final SessionDetailFragment owner;
    private final RegistrationHelper syncer;
    private final Button button;

    RetryClickListener(SessionDetailFragment owner, RegistrationHelper syncer, Button button) {
        this.owner = owner;
        this.syncer = syncer;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (owner.fromAgenda) {
            owner.toggleAgenda();
        } else {
            Context context = owner.getContext();
            if (NetworkUtils.isOnline(context)) {
                // The dialog is shown here and passed to register together with the button and the
                // fragment's rating and session handlers, so it is dismissed outside this method.
                owner.progressDialog.show();
                syncer.register(button, owner.ratingHandler, owner.sessionHandler, owner.progressDialog);
            } else {
                Toast.makeText(context,
                        LocalizedText.getLocalized("general_alert_message_something_wrong"),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
