/*
 * Negative-button handler for a ConfirmDialog that only closes the dialog it receives; the click
 * handling never uses the stored fragment.
 */
package com.melvovio.app.modules.notes;

import android.view.View;

import com.melvovio.app.BaseListFragment;

import com.melvovio.app.views.ConfirmDialog;

class DismissNegativeListener implements ConfirmDialog.INegativeButtonClickListener
{
    final BaseListFragment fragment;

    DismissNegativeListener(BaseListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onNegativeClick(View paramView, ConfirmDialog paramConfirmDialog)
    {
        // A null dialog is ignored, so dismiss is never called on null.
        if (paramConfirmDialog == null) {
            return;
        }
        paramConfirmDialog.dismiss();
    }
}
