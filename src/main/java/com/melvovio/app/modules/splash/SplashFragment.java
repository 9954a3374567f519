/*
 * Picks one of three appearance image names and a matching bitmap listener from the screen
 * configuration, then asks AppearanceImages for that image and feeds the result to the listener.
 * applySplashBitmap is the shared step that puts a bitmap, or a given placeholder resource, into
 * the splash view.
 */
package com.melvovio.app.modules.splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.localization.AppearanceImages;

/** The first screen while the app loads: the splash image of the appearance (the event's, else the app's, as the
 *  last load stored it) for phone or tablet and its orientation, or the bundled placeholder when there is none. */
public class SplashFragment extends BaseFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        ImageLoader.BitmapListener listener;
        String controlName;
        // Below 600dp smallest width the phone image is used in either orientation; wider screens
        // choose by orientation, with anything not landscape treated as portrait.
        if (configuration.smallestScreenWidthDp < 600) {
            listener = new SplashBitmapListener(this);
            controlName = "splashscreeniPhone5";
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listener = new LandscapeSplashBitmapListener(this);
            controlName = "splashscreenipadlandscape";
        } else {
            listener = new PortraitSplashBitmapListener(this);
            controlName = "splashscreenipadportrait";
        }
        // The listener variable is assigned in three branches and so is not effectively final; the
        // lambda captures this final copy.
        final ImageLoader.BitmapListener bitmapListener = listener;
        // Any drawable that is not a BitmapDrawable, including null, reaches the listener as a
        // null bitmap.
        new AppearanceImages().loadImage(controlName, drawable ->
                bitmapListener.onBitmapLoaded(drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null));
    }

    static void applySplashBitmap(SplashFragment fragment, Bitmap bitmap, int placeholder) {
        // The image can arrive after the view is destroyed, and then there is nothing to set.
        if (fragment.getView() == null) return;
        ImageView image = fragment.getView().findViewById(R.id.splash);
        // A null bitmap falls back to the placeholder resource the caller passes.
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(placeholder);
        }
    }
}
