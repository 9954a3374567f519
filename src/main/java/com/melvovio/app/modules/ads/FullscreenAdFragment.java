/*
 * Builds the fullscreen ad screen from the ad row named by the "adid" argument: it logs a view,
 * closes the navigation menu, makes the window fullscreen and runs a progress bar countdown
 * lasting the ad's "time" in seconds. The countdown animator is shared by
 * FullscreenAdAnimationListener and CloseButtonListener, so either the timer running out or a tap
 * on the close button finishes the activity. Tapping the image opens the ad's website through
 * AdClickListener, but only when the row has a "website" value.
 */
package com.melvovio.app.modules.ads;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

public class FullscreenAdFragment extends BaseFragment {

    @Override
    public View createView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final DbRow ad = DatabaseHelper.findFirst("ad", "id", getArgs().getString("adid"));

        Tracker.Analytics.trackEvent("adview", "ad", ad.getString("id"));

        final Activity activity = getHostActivity();

        ((TCActivity) activity).getNavigationMenu().close();

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootView = inflater.inflate(R.layout.fullscreen_ad, null, false);

        // The "time" column is read as whole seconds; a non-numeric value makes parseInt throw.
        final int sec = Integer.parseInt(ad.getString("time"));
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The bar gets 500 steps and starts full; with time "5" the animator runs 5000 ms and
        // removes about 100 steps per second until it reaches 0.
        progressBar.setMax(500);
        progressBar.setProgress(500);

        final ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 500, 0);

        animator.setDuration(sec * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

        animator.addListener(new FullscreenAdAnimationListener(this, activity));

        final View closeButton = rootView.findViewById(R.id.closebutton);

        closeButton.setOnClickListener(new CloseButtonListener(this, animator));

        closeButton.setContentDescription(LocalizedText.getLocalized("general_alert_button_close"));

        rootView.findViewById(R.id.imageView).setContentDescription(LocalizedText.getLocalized("general_action_fullscreen_banner"));

        // Load image
        String img = AppConfig2.isTablet && ad.has("image_ipad") ? ad.getString("image_ipad") : ad.getString("image");

        final ImageView imageView = ((ImageView) rootView.findViewById(R.id.imageView));

        ImageLoader.load(imageView, img);

        if(ad.has("website")) {

            imageView.setOnClickListener(new AdClickListener(this, ad));
        }

        return rootView;
    }


}
