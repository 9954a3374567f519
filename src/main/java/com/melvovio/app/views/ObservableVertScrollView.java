/*
 * Forwards each change of scroll position to one optional listener, after ScrollView's own
 * handling has run.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener where it has scrolled to.
 */
public class ObservableVertScrollView extends ScrollView {

    public interface ScrollChangeListener {
        void onScrollChanged(ScrollView view, int x, int y, int oldX, int oldY);
    }

    /**
     * Holds only one listener: setting another replaces it, and null stops the callbacks.
     */
    private ScrollChangeListener scrollChangeListener;

    public ObservableVertScrollView(Context context) {
        super(context);
    }

    public ObservableVertScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Passes itself, so one listener can serve several scroll views; x and y are the new
        // scroll offsets, oldX and oldY the previous ones.
        if (scrollChangeListener != null) scrollChangeListener.onScrollChanged(this, x, y, oldX, oldY);
    }
}
