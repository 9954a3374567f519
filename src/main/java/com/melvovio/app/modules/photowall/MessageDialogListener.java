/*
 * Takes the text a dialog returns under the "message" key and stores it as the fragment's
 * shareMessage. It then starts a new multipart post.
 */
package com.melvovio.app.modules.photowall;

import android.os.Bundle;

import com.melvovio.app.utils.activity.BaseActivity2;

class MessageDialogListener implements BaseActivity2.DialogListener {
	MessageDialogListener(PhotoWallFragment photoWallFragment) {
		photoWall = photoWallFragment;
	}
	final PhotoWallFragment photoWall;
	@Override
	public void onDialogComplete(Bundle values) {
		photoWall.shareMessage = values.getString("message"); 
		photoWall.new HttpMultipartPost().execute();
	}

}
