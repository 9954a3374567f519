/*
 * Negative-button handler for the email dialog's cancel confirmation that closes the confirm and
 * shows the email dialog again.
 */
package com.melvovio.app.modules.favorites.email;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class ReopenDialogListener implements ConfirmDialog.INegativeButtonClickListener {

    final EmailDialog dialog;

    ReopenDialogListener(EmailDialog parentDialog) {
        dialog = parentDialog;
    }

    @Override
    public void onNegativeClick(View view, ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
        // Shows the same EmailDialog instance again.
        dialog.show();
    }
}
