/*
 * Positive-button handler for a ConfirmDialog shown by ProfileFragment: it dismisses the dialog
 * first, then tells the fragment to close its editor.
 */
package com.melvovio.app.modules.profile;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class ConfirmDismissListener implements ConfirmDialog.IPositiveButtonClickListener {
    final ProfileFragment owner;

    ConfirmDismissListener(ProfileFragment fragment) {
        this.owner = fragment;
    }
    @Override
    public void onPositiveClick(View view, ConfirmDialog dialog) {
        dialog.dismiss();
        owner.closeEditor();
    }
}
