package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A section separator of a list, with an optional title.
 */
public class Separator extends AppCompatTextView {

    public Separator(Context context) {
        super(context);
    }

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
