package com.melvovio.app.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click per interval: a second tap within {@code delay} ms is ignored.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private final long delay;
    private long lastClick;

    public SafeClickListener(long delay) {
        this.delay = delay;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < delay) return;
        lastClick = now;
        onSafePress(v);
    }

    public abstract void onSafePress(View v);
}
