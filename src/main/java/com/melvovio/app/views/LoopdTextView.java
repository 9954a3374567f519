/*
 * An AppCompatTextView with only the two usual view constructors, adding no behaviour of its own.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view.
 */
public class LoopdTextView extends AppCompatTextView {

    public LoopdTextView(Context context) {
        super(context);
    }

    public LoopdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
