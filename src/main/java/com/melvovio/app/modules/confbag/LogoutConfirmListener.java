/*
 * Handles a confirm dialog's negative button by closing that dialog and then logging out the
 * session passed in at construction.
 */
package com.melvovio.app.modules.confbag;

import android.view.View;

import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.ConfirmDialog;

class LogoutConfirmListener implements ConfirmDialog.INegativeButtonClickListener {

    final UserSession profile;

    LogoutConfirmListener(UserSession profileObj) {
        profile = profileObj;
    }

    @Override
    public void onNegativeClick(View view, ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
        // Logout uses the dialog's own context, read after it has been dismissed.
        profile.logout(confirmDialog.getContext());
    }
}
