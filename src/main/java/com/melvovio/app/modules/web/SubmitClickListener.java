/*
 * When the submit button is tapped, validates the form's current fields. Only if they pass does it
 * move to the next screen, or, on the last screen, submit the form.
 */
package com.melvovio.app.modules.web;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

	final FormFragment form;

	SubmitClickListener(FormFragment form) {
		this.form = form;
	}

	@Override
	public void onClick(View v) {
		if (!form.validateFields()) {
			return;
		}
		if (form.hasMoreScreens()) {
			FormFragment.showScreen(form, form.getNextScreen());
		} else {
			form.submitForm();
		}
	}
}
