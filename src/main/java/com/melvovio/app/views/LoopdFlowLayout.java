package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

/**
 * Lays its children out in rows, wrapping to a new row when one is full (the interest labels).
 */
public class LoopdFlowLayout extends FlexboxLayout {

    public LoopdFlowLayout(Context context) {
        this(context, null);
    }

    public LoopdFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }
}
