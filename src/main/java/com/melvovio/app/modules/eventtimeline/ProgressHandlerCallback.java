/*
 * Runs when a message reaches a Handler built with this callback. It dismisses the fragment's
 * progress dialog if it is showing, then finishes the host activity and hands that activity's
 * intent back to the fragment.
 */
package com.melvovio.app.modules.eventtimeline;

import android.app.Activity;
import android.os.Handler;
import android.content.Intent;
import android.os.Message;

class ProgressHandlerCallback implements Handler.Callback {

    private final SessionDetailFragment owner;

    ProgressHandlerCallback(SessionDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing())
            owner.progressDialog.dismiss();
        Activity activity = owner.getActivity();
        if (activity != null) {
            Intent i = activity.getIntent();
            // With no activity or intent, nothing is reloaded, but the dialog has still been
            // dismissed.
            if (i != null) {
                // Close this sessiondetail
                activity.finish();
                // Handle the intent again
                owner.handleIntent(i);
            }
        }
        return true;
    }
}
