/*
 * Handles a confirm dialog's negative button by closing the dialog and hiding the session detail
 * fragment's loading indicator; a null dialog leaves both untouched.
 */
package com.melvovio.app.modules.eventtimeline;

import android.view.View;

import com.melvovio.app.views.ConfirmDialog;

class NegativeButtonListener implements
		ConfirmDialog.INegativeButtonClickListener {
	final SessionDetailFragment fragment;
	
	NegativeButtonListener(final SessionDetailFragment detail) {
		this.fragment = detail;
	}
	
	@Override
	public void onNegativeClick(final View view, final ConfirmDialog dialog) {
		if  (dialog != null) {
			dialog.dismiss();
			fragment.hideLoading();
		}
	}
}
