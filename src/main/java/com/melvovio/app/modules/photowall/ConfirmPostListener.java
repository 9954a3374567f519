/*
 * Closes the confirm dialog for a photo-wall multipart post, then passes the fragment's
 * uploadedPhoto to postToFacebook only when the feature check passes.
 */
package com.melvovio.app.modules.photowall;

import android.view.View;

import com.melvovio.app.modules.photowall.PhotoWallFragment.HttpMultipartPost;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.Event;
import com.melvovio.app.views.ConfirmDialog;

class ConfirmPostListener implements ConfirmDialog.IPositiveButtonClickListener {
	ConfirmPostListener(HttpMultipartPost httpMultipartPost) {
		post = httpMultipartPost;
	}
	final HttpMultipartPost post;

	@Override
	public void onPositiveClick(View view, ConfirmDialog confirm) {
		confirm.dismiss();
		// Looks up module "39" for the current Event's id, so the post step is skipped when that
		// module is off for the event.
		if(FeatureFlags.isModuleActive("39", Event.getCurrent().getId())){
			post.photoWall.postToFacebook(post.photoWall.uploadedPhoto);
		}
	}

}
