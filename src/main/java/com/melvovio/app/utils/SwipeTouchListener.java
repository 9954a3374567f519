/*
 * Follows one touch gesture through its down, move and up events. On down it records the start x
 * and the row under the finger, if the callbacks allow that row to be dismissed. On move it slides
 * the row sideways once the drag passes the system touch slop. On up or cancel it either reports
 * the row or springs it back. The paused flag, set by the scroll listener, stops new gestures
 * while the list is touch-scrolled.
 */
package com.melvovio.app.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for the rows of a list: a row dragged sideways past half the list's width is handed
 * to the callbacks; a shorter drag springs back. Disabled while the list scrolls.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * This is the minimum sideways distance in pixels before a drag counts as a swipe, taken from
     * the device's ViewConfiguration.
     */
    private final int slop;
    private boolean paused;
    private float downX;
    /**
     * The position and view are fixed on ACTION_DOWN and downView is cleared when the gesture
     * ends; a null downView means no row can be swiped in this gesture.
     */
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /** Pauses swiping while the list scrolls. */
    public AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only touch scrolling pauses swiping; the idle and fling states enable it again.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    /** Puts the swiped rows back in place. */
    public void reset() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            listView.getChildAt(i).setTranslationX(0);
        }
        downView = null;
        swiping = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down leaves taps and scrolls to the list as usual.
                if (paused) return false;
                downX = event.getRawX();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = downPosition == ListView.INVALID_POSITION || !callbacks.canDismiss(downPosition)
                        ? null : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null || paused) return false;
                float deltaX = event.getRawX() - downX;
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    // From here on, the list's parents stop intercepting the touch, so a vertical
                    // scroll can't take over the swipe.
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > listView.getWidth() / 2;
                if (downView != null && !dismiss) downView.setTranslationX(0);
                boolean handled = swiping;
                swiping = false;
                downView = null;
                // The callback runs after the gesture state is cleared, with the single position
                // captured on down.
                if (dismiss) callbacks.onDismiss(listView, new int[] { downPosition });
                return handled;
        }
        return false;
    }
}
