/*
 * Handles the outcome of a ProfileManager profile request for the settings fragment by closing its
 * progress dialog. Success and failure do the same thing.
 */
package com.melvovio.app.modules.settings;

import android.app.ProgressDialog;

import com.melvovio.app.modules.profile.update.ProfileManager;

class ProfileLoadListener
        implements ProfileManager.ProfileRequestListener {

    final SettingsFragment owner;

    ProfileLoadListener(final SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // Hide progress dialog
        ProgressDialog progressDialog = owner.progressDialog;
        // The dialog may be null or already hidden, so either callback does nothing in that case.
        if (progressDialog != null && progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
    }

    @Override
    public void onFailure() {
        // Hide progress dialog
        ProgressDialog progressDialog = owner.progressDialog;
        // The dialog is read once into a local so the check and the dismiss act on the same
        // instance.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
