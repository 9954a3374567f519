/*
 * A task listener for AddParticipantsFragment. It shows the fragment's progress dialog when the
 * task starts, dismisses it on success or error, and reloads registrants only on success.
 */
package com.melvovio.app.modules.conversation;

import com.melvovio.app.tasks.TaskListener;

class FormFragment implements TaskListener {

    final AddParticipantsFragment fragment;

    FormFragment(AddParticipantsFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onStart() {

        // Each guard skips the call when the dialog is null or already in the wanted state.
        if (fragment.progressDialog != null && !fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }

    @Override
    public void onSuccess() {

        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Reached only on success; onError just closes the dialog and leaves the list as it was.
        fragment.loadRegistrants(fragment.getContext());
    }

    @Override
    public void onError(String errorMessage) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
