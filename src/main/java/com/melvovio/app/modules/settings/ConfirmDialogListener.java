/*
 * Positive-button handler for a settings confirmation dialog. It closes the dialog first and then
 * runs the fragment's logout-row action.
 */
package com.melvovio.app.modules.settings;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class ConfirmDialogListener
        implements ConfirmDialog.IPositiveButtonClickListener {

    final SettingsFragment owner;

    ConfirmDialogListener(final SettingsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onPositiveClick(View v, ConfirmDialog dialog) {
        dialog.dismiss();
        owner.onLogoutRowClick();
    }

}
