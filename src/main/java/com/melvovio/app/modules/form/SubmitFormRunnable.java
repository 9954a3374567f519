/*
 * When run, stores a form submission with the fragment's entered data, launcher and linked object
 * ids, anonymous flag and the form's "id" value.
 */
package com.melvovio.app.modules.form;

class SubmitFormRunnable implements Runnable {

	final FormFragment fragment;

	SubmitFormRunnable(FormFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		new FormSubmitter().storeFormSubmission(fragment.getContext(), fragment.form.getValue("id"), fragment.enteredData, fragment.launcherId, fragment.linkedObjectId, "", "0", fragment.anonymousFlag);
	}

}
