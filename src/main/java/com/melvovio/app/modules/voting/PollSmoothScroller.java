/*
 * Smooth scroller for the poll list with a density-based speed and no scroll direction of its own.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class PollSmoothScroller extends LinearSmoothScroller {
    final PollLayoutManager layoutManager;
    PollSmoothScroller(PollLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Dividing 300 by the density gives about 300 ms per inch at any density, e.g. 1.875 ms
        // per pixel at 160 dpi.
        return 300f / (float)displayMetrics.densityDpi;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // With no direction, a target that is not laid out yet is jumped to rather than scrolled
        // to.
        return null;
    }
}
