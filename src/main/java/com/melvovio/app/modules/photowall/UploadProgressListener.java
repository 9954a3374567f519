/*
 * Turns byte counts from ProgressReporter into a whole percentage of the post's totalBytes and
 * publishes it through the post.
 */
package com.melvovio.app.modules.photowall;

import com.melvovio.app.modules.photowall.PhotoWallFragment.HttpMultipartPost;
import com.melvovio.app.utils.ProgressReporter;

class UploadProgressListener implements ProgressReporter.ProgressListener {
	UploadProgressListener(HttpMultipartPost httpMultipartPost) {
		post = httpMultipartPost;
	}
	final HttpMultipartPost post;
	@Override
	public void onProgress(long num) {
		// The float cast avoids integer division. For example, 250 of 1000 bytes gives 0.25 × 100
		// = 25.
		int progress = (int) ((num / (float) post.totalBytes)*100);
		post.publishProgress(progress);
	}

}
