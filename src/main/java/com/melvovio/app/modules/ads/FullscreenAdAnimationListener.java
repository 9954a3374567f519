/*
 * Ends the fullscreen ad when its countdown animation stops, whether the timer runs out or the
 * close button cancels it; start and repeat need no action.
 */
package com.melvovio.app.modules.ads;

import android.animation.Animator;
import android.app.Activity;

class FullscreenAdAnimationListener implements Animator.AnimatorListener {

    final FullscreenAdFragment fragment;
    final Activity activity;

    FullscreenAdAnimationListener(FullscreenAdFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        fragment.getHostActivity().finish();
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // The activity captured at construction can be null, so it is checked before finishing.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }
}
