/*
 * Closes the confirmation dialog when its positive button is tapped and hands control to the
 * question fragment's handler.
 */
package com.melvovio.app.modules.voting;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

/** OK on the poll's confirmation text: opens the results. */
class VotingDialogCallback implements ConfirmDialog.IPositiveButtonClickListener {

    final PollQuestionFragment fragment;

    VotingDialogCallback(PollQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog confirmDialog) {
        // The dialog is dismissed before the handler message is sent, so it is not left showing
        // over what comes next.
        confirmDialog.dismiss();
        fragment.handler.sendEmptyMessage(2);
    }
}
