/*
 * Passes each dropdown text change to the form fragment that owns it, updating required-field
 * completion and the field's value. On the last form screen it then picks whether the Next or the
 * Submit button shows.
 */
package com.melvovio.app.modules.form;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvovio.app.utils.StringUtils;

class DropdownTextWatcher implements TextWatcher {

	final FormView.DropdownInputField field;
	
	DropdownTextWatcher(FormView.DropdownInputField field) {
		this.field = field;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (field.isRequired()) {
			((FormScreenFragment) field.fragmentRef.get()).setFieldCompleted(field.row.getAttribute("id", false), !StringUtils.isEmpty(s.toString()));
		}
		((FormScreenFragment) field.fragmentRef.get()).onFieldValueChanged(field.row, field.toJson());

		// On the last screen, a non-empty choice shows Next when the field has next-screen
		// options, otherwise Submit. Earlier screens change no button.
		if (!StringUtils.isEmpty(s.toString())) {
			if (field.lastFormScreen && field.hasNextScreenOptions()) {
				((FormScreenFragment) field.fragmentRef.get()).showNextButton();
			} else {
				if (field.lastFormScreen) {
					((FormScreenFragment) field.fragmentRef.get()).showSubmitButton();
				}
			}
		} else {
			// Clearing the choice on the last screen always brings back Submit.
			if (field.lastFormScreen) {
				((FormScreenFragment) field.fragmentRef.get()).showSubmitButton();
			}
		}
	}

}
