/*
 * Handles the negative button of a confirmation dialog shown on leaving a form by closing the
 * dialog and finishing the host activity.
 */
package com.melvovio.app.modules.web;

import android.view.View;

import com.melvovio.app.utils.LeadTracker;
import com.melvovio.app.views.ConfirmDialog;

class FormExitListener implements ConfirmDialog.INegativeButtonClickListener {

    final FormFragment formFragment;
    final String eventId;

    FormExitListener(final FormFragment formFragment, final String eventId) {
        this.formFragment = formFragment;
        this.eventId = eventId;
    }

    @Override
    public void onNegativeClick(final View view, final ConfirmDialog dialog) {
        dialog.dismiss();
        // The lead event is recorded only when the fragment has marked data capture as done.
        if (formFragment.dataCaptureDone) {
            LeadTracker.track(formFragment, eventId, true);
        }
        formFragment.getActivity().finish();
    }

}
