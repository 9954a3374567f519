/*
 * Keeps a reference to the multipart post for a dialog's cancel callback. The callback itself
 * takes no action when the dialog is cancelled.
 */
package com.melvovio.app.modules.photowall;

import android.content.DialogInterface;

import com.melvovio.app.modules.photowall.PhotoWallFragment.HttpMultipartPost;

class UploadCancelListener implements DialogInterface.OnCancelListener {
	UploadCancelListener(HttpMultipartPost httpMultipartPost) {
		post = httpMultipartPost;
	}
	final HttpMultipartPost post;

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
