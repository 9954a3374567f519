/*
 * Handles the cancel button of a ConfirmDialog raised from SessionDetailFragment.
 */
package com.melvovio.app.modules.eventtimeline;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class NegativeButtonClickListener implements ConfirmDialog.INegativeButtonClickListener {

    private final SessionDetailFragment owner;

    NegativeButtonClickListener(SessionDetailFragment sessionDetailFragment) {
        this.owner = sessionDetailFragment;
    }

    @Override
    public void onNegativeClick(View paramView, ConfirmDialog paramSkillshareDialog) {
        // A null dialog skips both steps, so the fragment's loading state is cleared only when
        // there is a dialog to dismiss.
        if (paramSkillshareDialog != null) {
            paramSkillshareDialog.dismiss();
            owner.hideLoading();
        }
    }
}
