/*
 * A single-line, centred 11 sp label, padded 8 dp at the sides and 4 dp above and below, on a box
 * with 8 dp corners filled with the background colour; the second constructor can turn that box
 * into an outline.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.melvovio.app.utils.DensityUtils;

/**
 * A small label in a rounded box, e.g. "Full" or "Registered" on a session.
 */
public class StatusLabel extends AppCompatTextView {

    public StatusLabel(Context context, String text, int textColor, int backgroundColor) {
        super(context);
        int padding = DensityUtils.dpToPx(4, context);
        setPadding(2 * padding, padding, 2 * padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setSingleLine(true);
        setText(text);
        setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtils.dpToPx(8, context));
        background.setColor(backgroundColor);
        setBackground(background);
    }

    /** @param outlined a coloured frame on no fill instead of a filled box */
    public StatusLabel(Context context, String text, int textColor, int backgroundColor, boolean outlined) {
        this(context, text, textColor, backgroundColor);
        if (outlined) {
            // The cast holds because the first constructor always sets a GradientDrawable as the
            // background.
            GradientDrawable background = (GradientDrawable) getBackground();
            background.setColor(Color.TRANSPARENT);
            // The frame takes the background colour, so an outlined label shows that colour only
            // as its 1 dp edge, while the text keeps its own colour.
            background.setStroke(DensityUtils.dpToPx(1, context), backgroundColor);
        }
    }
}
