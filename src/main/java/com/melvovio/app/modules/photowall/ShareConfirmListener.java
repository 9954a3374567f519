/*
 * When the user confirms, closes the dialog and builds a new ShareTask bound to the fragment's
 * activity. It stores that task in the fragment, runs it with the image URL, and then logs a share
 * analytics event carrying that URL.
 */
package com.melvovio.app.modules.photowall;

import android.view.View;

import com.melvovio.app.utils.Tracker;
import com.melvovio.app.views.ConfirmDialog;

class ShareConfirmListener implements ConfirmDialog.IPositiveButtonClickListener {
	ShareConfirmListener(PhotoWallFragment photoWallFragment,
			String imageUrl) {
		photoWall = photoWallFragment;
		this.imageUrl = imageUrl;
	}
	final PhotoWallFragment photoWall;
	final String imageUrl; 

	@Override
	public void onPositiveClick(View v, ConfirmDialog d) {
		d.dismiss();
		photoWall.shareTask = photoWall.new ShareTask(photoWall.getActivity());
		photoWall.shareTask.execute(imageUrl);
		
		Tracker.Analytics.trackEvent("facebookshare", "image", imageUrl);
	}

}
