/*
 * Handles the submit button: an incomplete form gets a localized alert and goes no further;
 * otherwise the form either shows its confirmation message or submits at once, depending on
 * needsConfirmation.
 */
package com.melvovio.app.modules.web;

import android.view.View;

import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

class FormSubmitListener implements View.OnClickListener {
	
		final FormFragment form;
	FormSubmitListener(FormFragment form) {
		this.form = form;
	}

	@Override
	public void onClick(View v) {
			if(!form.isComplete()){
				AlertDialogs.showMessage(form.getActivity(), false, "", LocalizedText.getLocalized("form_alert_message_complete_form"));
				return;
			}
			if(form.needsConfirmation()){
				form.showConfirmation(form.getConfirmationMessage());
			}
			else{
				form.submit();
			}
		}
}
