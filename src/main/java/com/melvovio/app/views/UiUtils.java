/*
 * Two static helpers: one builds a GradientDrawable from a shape, a fill, a corner radius and an
 * optional stroke; the other passes an alert request on to AlertDialogs.showAlert and returns its
 * dialog.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Small view helpers of the contact screens.
 */
public class UiUtils {

    /**
     * @param shape GradientDrawable.RECTANGLE (0) or OVAL (1)
     */
    public static GradientDrawable createDrawable(int shape, int color, int strokeWidth, int cornerRadius, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        // A width of 0 or less leaves the drawable without a stroke, and strokeColor is then
        // ignored.
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static ConfirmDialog showAlert(Context context, boolean cancelable, String title, String message,
                                          String buttonText, ConfirmDialog.IPositiveButtonClickListener listener) {
        return AlertDialogs.showAlert(context, cancelable, title, message, buttonText, listener);
    }
}
