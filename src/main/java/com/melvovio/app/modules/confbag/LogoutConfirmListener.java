package com.melvovio.app.modules.confbag;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class LogoutConfirmListener implements ConfirmDialog.INegativeButtonClickListener {

    final FormInputs profile;

    LogoutConfirmListener(FormInputs profileObj) {
        profile = profileObj;
    }

    @Override
    public void onNegativeClick(View view, ConfirmDialog confirmDialog) {
        confirmDialog.dismiss();
        profile.logout(confirmDialog.getContext());
    }
}
