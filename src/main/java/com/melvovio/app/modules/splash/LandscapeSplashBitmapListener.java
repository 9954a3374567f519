/*
 * Passes a loaded landscape splash bitmap to SplashFragment.applySplashBitmap, together with the
 * fragment and the splash_tablet_landscape drawable resource.
 */
package com.melvovio.app.modules.splash;

import android.graphics.Bitmap;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ImageLoader;

class LandscapeSplashBitmapListener implements ImageLoader.BitmapListener {

    final SplashFragment fragment;

    LandscapeSplashBitmapListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        SplashFragment.applySplashBitmap(this.fragment, bitmap, R.drawable.splash_tablet_landscape);
    }
}
