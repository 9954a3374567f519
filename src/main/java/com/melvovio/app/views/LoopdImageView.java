/*
 * An AppCompatImageView with the two constructors that code and layout inflation use, adding no
 * behaviour of its own.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view.
 */
public class LoopdImageView extends AppCompatImageView {

    public LoopdImageView(Context context) {
        super(context);
    }

    public LoopdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
