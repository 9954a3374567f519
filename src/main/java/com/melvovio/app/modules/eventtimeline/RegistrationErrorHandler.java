/*
 * Shows the registrationErrorMessage string from a message's data bundle in an alert whose
 * localized OK button is wired to a RegistrationErrorDialogListener.
 */
package com.melvovio.app.modules.eventtimeline;

import android.os.Handler;
import android.os.Message;

import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

class RegistrationErrorHandler implements
		Handler.Callback {
	
	final SessionDetailFragment fragment;
	
	RegistrationErrorHandler(SessionDetailFragment detail) {
		this.fragment = detail;
	}
	
	@Override
	public boolean handleMessage(Message errorMessage) {
		final RegistrationErrorDialogListener dialogListener = new RegistrationErrorDialogListener(this);
		
		AlertDialogs.showDialog(
				fragment.getContext(),
				false,
				"",
				errorMessage.getData().getString("registrationErrorMessage"),
				LocalizedText.getLocalized("general_alert_button_ok"), 
				dialogListener);
		// Returning false tells the Handler the message is not fully handled, so the Handler's own
		// handleMessage also runs.
		return false;
	}
}
