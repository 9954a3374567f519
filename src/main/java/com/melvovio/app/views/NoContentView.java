/*
 * A text view centred in both directions, shown as the message of an empty list; setTitle only
 * sets its text.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shown in place of an empty list, with a message.
 */
public class NoContentView extends AppCompatTextView {

    public NoContentView(Context context) {
        this(context, null);
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has read the attributes, so it overrides any gravity given in XML.
        setGravity(Gravity.CENTER);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
