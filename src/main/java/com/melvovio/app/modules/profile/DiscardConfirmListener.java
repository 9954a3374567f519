package com.melvovio.app.modules.profile;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class DiscardConfirmListener implements ConfirmDialog.IPositiveButtonClickListener {

    final ProfileFragment owner;

    DiscardConfirmListener(ProfileFragment fragment) {
        this.owner = fragment;
    }
    @Override
    public void onPositiveButtonClick(View view, ConfirmDialog dialog) {
        dialog.dismiss();
        owner.discardConfirmed = true;
        owner.closeEditor();
    }
}
