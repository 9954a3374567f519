/*
 * Handles the confirm button of a ConfirmDialog for a FormFragment: it dismisses the dialog, shows
 * a confirmation only when asked to, and then closes the screen.
 */
package com.melvovio.app.modules.form;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class ConfirmDialogListener implements ConfirmDialog.IPositiveButtonClickListener {
    final FormFragment owner;
    final boolean runOnConfirm;

    ConfirmDialogListener(FormFragment fragment, boolean runOnConfirm) {
        this.owner = fragment;
        this.runOnConfirm = runOnConfirm;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog dialog) {
        dialog.dismiss();
        if (this.runOnConfirm) {
            this.owner.showConfirmation();
        }
        // This runs whether or not the flag is set, so confirming always leaves the screen.
        this.owner.closeScreen();
    }
}
