/*
 * Positive-button handler for a confirm dialog. It closes the dialog, then sends an empty message
 * with code 0 to the fragment's rating handler.
 */
package com.melvovio.app.modules.eventtimeline;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class RegistrationErrorDialogListener implements ConfirmDialog.IPositiveButtonClickListener {

	final RegistrationErrorHandler handler;

	RegistrationErrorDialogListener(RegistrationErrorHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onPositiveClick(View view, ConfirmDialog dialog) {
		dialog.dismiss();
		handler.fragment.ratingHandler.sendEmptyMessage(0);
	}
}
