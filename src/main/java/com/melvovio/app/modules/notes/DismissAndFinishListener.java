/*
 * Positive-button handler for a confirm dialog that dismisses the dialog, then finishes the
 * screen's hosting activity.
 */
package com.melvovio.app.modules.notes;

import android.view.View;

import com.melvovio.app.BaseListFragment;

import com.melvovio.app.views.ConfirmDialog;

class DismissAndFinishListener implements
        ConfirmDialog.IPositiveButtonClickListener {
    final BaseListFragment screen;


    DismissAndFinishListener(BaseListFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onPositiveClick(View v, ConfirmDialog d) {
        d.dismiss();

        // The null check skips finish when getActivity returns no activity.
        if (screen.getActivity() != null) screen.getActivity().finish();
    }
}
