package com.melvovio.app.utils;

import android.view.View;

/**
 * Shows and hides views; a missing view is left alone.
 */
public class VisibilityUtils {

    public static void show(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }

    public static void makeInvisible(View view) {
        if (view != null) view.setVisibility(View.INVISIBLE);
    }
}
