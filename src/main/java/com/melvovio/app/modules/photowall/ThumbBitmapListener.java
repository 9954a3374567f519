/*
 * Fills a thumbnail cell once ImageLoader delivers its bitmap. It sets the image, gives the view a
 * localized content description for accessibility, and hides the cell's progress bar.
 */
package com.melvovio.app.modules.photowall;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvovio.app.modules.photowall.PhotoWallFragment.ThumbsAdapter;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.localization.LocalizedText;

class ThumbBitmapListener implements ImageLoader.BitmapListener {
	ThumbBitmapListener(ThumbsAdapter thumbsAdapter, ImageView view, ProgressBar circle) {
		adapter = thumbsAdapter;
		imageView = view;
		progressBar = circle;
	}
	final ThumbsAdapter adapter;
	final ImageView imageView;
	final ProgressBar progressBar;

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setContentDescription(LocalizedText.getLocalized("general_label_image"));
		// GONE rather than INVISIBLE, so the progress bar stops taking layout space once the image
		// is shown.
		progressBar.setVisibility(View.GONE);
	}

}
