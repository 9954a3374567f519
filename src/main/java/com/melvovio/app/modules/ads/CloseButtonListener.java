/*
 * Closes the ad early by cancelling the shared countdown animator, whose listener reacts to the
 * cancel by finishing the host activity.
 */
package com.melvovio.app.modules.ads;

import android.animation.ObjectAnimator;
import android.view.View;

class CloseButtonListener implements View.OnClickListener {

    final FullscreenAdFragment fragment;
    final ObjectAnimator animator;

    CloseButtonListener(FullscreenAdFragment fragment, ObjectAnimator animator) {
        this.fragment = fragment;
        this.animator = animator;
    }

    @Override
    public void onClick(final View v) {
        animator.cancel();
    }
}
