/*
 * Handles a choice in the picture options dialog by matching the picked label to clearing the
 * field's picture or to asking for gallery or camera access.
 */
package com.melvovio.app.modules.form;

import android.content.DialogInterface;

class PictureOptionClickListener implements DialogInterface.OnClickListener {

	final FormView.PictureField field;
	final String clearOption;
	final String galleryOption;
	final String cameraOption;

	PictureOptionClickListener(FormView.PictureField field, String clearOption, String galleryOption, String cameraOption) {
		this.field = field;
		this.clearOption = clearOption;
		this.galleryOption = galleryOption;
		this.cameraOption = cameraOption;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index is looked up in the form view's shared options array, so that array must hold
		// the labels in the order the dialog shows them.
		String option = (String) field.formView.options[which];

		// Labels are compared by text, and a label that matches none of the three does nothing.
		if (option.equals(clearOption)) {
			field.clearPicture();
		} else if (option.equals(galleryOption)) {
			field.requestGalleryAccess();
		} else if (option.equals(cameraOption)) {
			field.requestCameraAccess();
		}

	}

}
