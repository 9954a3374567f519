package com.melvovio.app.modules.splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ImageLoader;

/** The first screen while the app loads: the splash image (argument {@code splashurl}) for phone or tablet
 *  and its orientation, or the bundled placeholder when there is none. */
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
        if (configuration.smallestScreenWidthDp < 600) {
            listener = new SplashBitmapListener(this);
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listener = new LandscapeSplashBitmapListener(this);
        } else {
            listener = new PortraitSplashBitmapListener(this);
        }
        ImageLoader.load(getArgs().getString("splashurl"), view.getHeight(), view.getWidth(), listener);
    }

    static void applySplashBitmap(SplashFragment fragment, Bitmap bitmap, int placeholder) {
        if (fragment.getView() == null) return;
        ImageView image = fragment.getView().findViewById(R.id.splash);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(placeholder);
        }
    }
}
