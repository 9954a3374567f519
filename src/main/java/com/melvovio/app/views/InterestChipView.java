/*
 * A centred text chip whose background is a GradientDrawable built for each instance: corners of
 * 20 dp for ROUND or 2 dp for SQUARE, filled with the background colour or, when that is -1, drawn
 * as a 1 dp outline in the text colour.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.melvovio.app.utils.DensityUtils;

/**
 * An interest shown as a chip; a background colour of -1 draws only the outline.
 */
public class InterestChipView extends AppCompatTextView {

    public enum Type {
        ROUND, SQUARE
    }

    public InterestChipView(Context context, String text, int textColor, int backgroundColor, Type type) {
        super(context);
        setText(text);
        setTextColor(textColor);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(type == Type.ROUND ? DensityUtils.dpToPx(20, context) : DensityUtils.dpToPx(2, context));
        // -1 is also opaque white (0xFFFFFFFF), so a white background always gives the outline.
        if (backgroundColor == -1) {
            background.setStroke(DensityUtils.dpToPx(1, context), textColor);
        } else {
            background.setColor(backgroundColor);
        }
        setBackground(background);
    }
}
