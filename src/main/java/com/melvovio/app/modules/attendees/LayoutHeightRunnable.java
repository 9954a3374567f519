/*
 * Copies one view's measured height into another view's layout height when run. It must run after
 * measured has gone through a measure pass, because getMeasuredHeight returns that view's last
 * measured size.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;
import android.widget.RelativeLayout;

class LayoutHeightRunnable
        implements Runnable {

    final AttendeeListFragment.PersonAdapter adapter;
    final View target;
    final View measured;

    LayoutHeightRunnable(final AttendeeListFragment.PersonAdapter adapter, final View target, final View measured) {
        this.adapter = adapter;
        this.target = target;
        this.measured = measured;
    }

    @Override
    public void run() {
        // The cast requires target to sit in a RelativeLayout. setLayoutParams is called again so
        // that the changed height requests a new layout.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        params.height = measured.getMeasuredHeight();
        target.setLayoutParams(params);
    }

}
