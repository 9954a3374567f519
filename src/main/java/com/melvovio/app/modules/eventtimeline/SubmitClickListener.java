/*
 * Handles the session submit button. Agenda entries toggle their agenda state. Other sessions
 * start registration through the RegistrationHelper when a network is available, and offline taps
 * show a toast.
 */
package com.melvovio.app.modules.eventtimeline;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.RegistrationHelper;
import com.melvovio.app.utils.localization.LocalizedText;

class SubmitClickListener implements View.OnClickListener {
	final SessionDetailFragment fragment;
	final Button submitButton;
	final RegistrationHelper progressHandler;
	
	SubmitClickListener(
			final SessionDetailFragment detail,
			final RegistrationHelper progressHandler, final Button submitButton) {
		this.fragment = detail;
		this.progressHandler = progressHandler;
		this.submitButton = submitButton;
	}
	
	@Override
	public void onClick(final View view) {
		// Agenda toggling skips the network check and the progress dialog entirely.
		if (fragment.fromAgenda) {
			fragment.toggleAgenda();
			return;
		}
		
		if (NetworkUtils.isOnline(fragment.getContext())) {
			// The progress dialog is shown before registering and is handed to the helper along
			// with the rating and session handlers.
			fragment.progressDialog.show();
			progressHandler.register(submitButton, fragment.ratingHandler, fragment.sessionHandler,
					fragment.progressDialog);
		} else {
			Toast.makeText(
					fragment.getContext(),
					LocalizedText
							.getLocalized("general_alert_message_something_wrong"),
					Toast.LENGTH_LONG).show();
		}
	}
}
