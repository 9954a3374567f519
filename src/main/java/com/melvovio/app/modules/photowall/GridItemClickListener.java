/*
 * Opens the photo at the clicked list position through the fragment's openPhoto. The item text is
 * ignored, so only the index matters.
 */
package com.melvovio.app.modules.photowall;

import com.melvovio.app.views.AlertDialogs;

class GridItemClickListener implements AlertDialogs.ListItemClickListener {
	GridItemClickListener(PhotoWallFragment photoWallFragment) {
		this.photoWall = photoWallFragment;
	}
	final PhotoWallFragment photoWall;
	@Override
	public void onItemClick(int which, String itemText) {
		photoWall.openPhoto(which);

	}

}
