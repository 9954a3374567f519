/*
 * Handles the positive button of the form's confirmation dialog: it dismisses the dialog, records
 * a lead with the given message only when form data capture is done, and then finishes the host
 * activity.
 */
package com.melvovio.app.modules.web;

import android.view.View;

import com.melvovio.app.utils.LeadTracker;
import com.melvovio.app.views.ConfirmDialog;

class FormConfirmListener implements ConfirmDialog.IPositiveButtonClickListener {
	
		final FormFragment form;
	final String message;
	FormConfirmListener(FormFragment form, String message) {
		this.form=form;
		this.message = message;
	}

	@Override
	public void onPositiveClick(View v, ConfirmDialog dialog) {
			dialog.dismiss();
			
			if(form.dataCaptureDone){
				LeadTracker.track(form, message, true);
			}

			form.getActivity().finish();
		}
}
