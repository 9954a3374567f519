/*
 * Handles the confirm dialog's positive button: it dismisses the dialog, then calls goBack on the
 * owning UserDetailFragment.
 */
package com.melvovio.app.modules.leaderboard;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class DismissDialogListener implements ConfirmDialog.IPositiveButtonClickListener {

    final UserDetailFragment owner;

    DismissDialogListener(UserDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog dialog) {
        dialog.dismiss();
        owner.goBack();
    }
}
