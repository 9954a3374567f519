/*
 * Receives the loaded venue logo bitmap, scales it for the screen density through the host
 * activity and sets it on the header image view.
 */
package com.melvovio.app.modules.info;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageLoader;

class VenueImageLoadListener implements ImageLoader.BitmapListener {

    final HeaderLogoRunnable headerRunnable;
    final ImageView imageView;

    VenueImageLoadListener(HeaderLogoRunnable headerRunnable, ImageView imageView) {
        this.headerRunnable = headerRunnable;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        // Nothing is shown when no bitmap arrives or the fragment has lost its host activity,
        // since the scaling needs that activity.
        if (bitmap != null && this.headerRunnable.header.getHostActivity() != null) {
            Bitmap image = DensityUtils.scaleBitmap(headerRunnable.header.getHostActivity(), bitmap);
            if (image != null) {
                imageView.setImageBitmap(image);
            }
        }
    }
}
