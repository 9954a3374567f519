/*
 * Positive-button handler that closes the dialog, sets the fragment's allContentSynced to true and
 * then calls onLogoutRowClick. Because of this order, that call already sees the flag set.
 */
package com.melvovio.app.modules.settings;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class PermissionConfirmListener
        implements ConfirmDialog.IPositiveButtonClickListener {

    final SettingsFragment owner;

    PermissionConfirmListener(final SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveClick(View v, ConfirmDialog dialog) {
        dialog.dismiss();
        owner.allContentSynced = true;
        owner.onLogoutRowClick();
    }

}
