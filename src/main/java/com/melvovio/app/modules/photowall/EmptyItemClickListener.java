/*
 * Receives item clicks for the wall-photo parsing task and holds that task. Its click handler
 * takes no action.
 */
package com.melvovio.app.modules.photowall;

import android.view.View;
import android.widget.AdapterView;

import com.melvovio.app.modules.photowall.PhotoWallFragment.ParseWallPhotosTask;

class EmptyItemClickListener implements AdapterView.OnItemClickListener {
	EmptyItemClickListener(ParseWallPhotosTask parseWallPhotosTask) {
		this.task = parseWallPhotosTask;
	}
	final ParseWallPhotosTask task;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
