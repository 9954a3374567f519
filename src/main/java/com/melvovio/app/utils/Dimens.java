/*
 * Converts density-independent pixels to pixels as an unrounded float through
 * TypedValue.applyDimension with the context's display metrics.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Dimensions in pixels.
 */
public class Dimens {

    public static class Helper {
        public static float dpToPx(float dp, Context context) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }
}
