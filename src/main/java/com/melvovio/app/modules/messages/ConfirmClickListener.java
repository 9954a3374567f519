package com.melvovio.app.modules.messages;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class ConfirmClickListener implements ConfirmDialog.IPositiveButtonClickListener {
    final NewMessageFragment.SendMessageTask context;
    final Boolean confirmed;

    /**
     * Creates the positive button listener of the confirm dialog.
     *
     * @param context The task whose screen is left after the button click.
     * @param confirmed Whether to go back after the dialog is dismissed.
     */
    ConfirmClickListener(NewMessageFragment.SendMessageTask context, Boolean confirmed) {
        this.context = context;
        this.confirmed = confirmed;
    }

    @Override
    public void onPositiveClick(View v, final ConfirmDialog dialog) {
        dialog.dismiss();

        if (confirmed) {
            context.outer.getActivity().onBackPressed();
        }
    }
}
