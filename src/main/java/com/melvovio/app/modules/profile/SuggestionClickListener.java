/*
 * Copies a tapped suggestion's text into the status fragment's input and puts the cursor after the
 * last character, so typing continues from the end.
 */
package com.melvovio.app.modules.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class SuggestionClickListener implements View.OnClickListener {

	final StatusFragment owner;
	final TextView suggestionView;

	SuggestionClickListener(StatusFragment owner, TextView suggestionView) {
		this.owner = owner;
		this.suggestionView = suggestionView;
	}

	public void onClick(View v) {
		owner.statusInput.setText(suggestionView.getText());
		EditText statusInput = owner.statusInput;
		statusInput.setSelection(statusInput.length());
	}
}
