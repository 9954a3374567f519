/*
 * Shows only the adapter's item 0, as a single child card that refill rebuilds whenever the
 * adapter is set or reports a change. This view takes every touch: the drag offset moves the card
 * and is reported as progress. On release, a drag longer than a quarter of the width calls swipe,
 * and a shorter one snaps the card back. swipe only notifies the listener; the card stays until
 * the adapter drops its item and notifies, which triggers refill and shows the next item.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A stack of cards: shows its adapter's first item as a card that is swiped left or right with a finger.
 * A card dragged past a quarter of the width leaves: the listener is told to drop the first item
 * ({@link onSwipeListener#onSwipeReset}) and which way the card went; a shorter drag puts it back.
 */
public class LoopdSwipeAdapterView extends AdapterView<Adapter> {

    public interface onSwipeListener {
        void onSwipeLeft(Object data);

        void onSwipeRight(Object data);

        /** The card has left: the adapter's first item is to be removed. */
        void onSwipeReset();

        /** While dragging: -1 (left) … 1 (right). */
        void onSwipeProgress(float progress);

        /** The number of cards left. */
        void onSwipePosition(int position);
    }

    private Adapter adapter;
    private onSwipeListener listener;
    private View topCard;
    private float downX;
    /**
     * Registered only with the current adapter; any change or invalidation rebuilds the card from
     * item 0.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refill();
        }

        @Override
        public void onInvalidated() {
            refill();
        }
    };

    public LoopdSwipeAdapterView(Context context) {
        super(context);
    }

    public LoopdSwipeAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(onSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters from the old adapter first, so its changes no longer refill this view.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        refill();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
    }

    private void refill() {
        // Drops the previous card, so getView is always called with no view to reuse.
        removeAllViewsInLayout();
        topCard = null;
        if (adapter != null && adapter.getCount() > 0) {
            topCard = adapter.getView(0, null, this);
            LayoutParams params = topCard.getLayoutParams();
            // A card with no layout params fills this view.
            if (params == null) params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addViewInLayout(topCard, 0, params, true);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (topCard != null) measureChild(topCard, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Placed at the top-left at its measured size; a drag moves it only through translationX.
        if (topCard != null) topCard.layout(0, 0, topCard.getMeasuredWidth(), topCard.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts every touch while a card is shown, so views inside the card get no touch
        // events.
        return topCard != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topCard == null) return false;
        // Computed before the switch, so on ACTION_DOWN it uses the previous gesture's downX; that
        // case ignores it.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                topCard.setTranslationX(dx);
                // The offset divided by the width, clamped: on a 400 px view, a 100 px drag right
                // gives 0.25 and a 600 px drag left gives -1. max(1, width) prevents a division by
                // zero before layout.
                if (listener != null) listener.onSwipeProgress(Math.max(-1f, Math.min(1f, dx / Math.max(1, getWidth()))));
                return true;
            case MotionEvent.ACTION_UP:
                // On a 400 px view the limit is 100 px: 101 px to the right swipes right, while
                // exactly 100 px snaps back.
                if (Math.abs(dx) > getWidth() / 4f) {
                    swipe(dx > 0);
                } else {
                    topCard.setTranslationX(0);
                    if (listener != null) listener.onSwipeProgress(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Puts the card back but sends no progress reset, unlike a short release.
                topCard.setTranslationX(0);
                return true;
            default:
                return true;
        }
    }

    private void swipe(boolean right) {
        // The item is read before the listener is told, since onSwipeReset may lead the adapter to
        // drop it.
        Object data = adapter.getItem(0);
        if (listener == null) return;
        listener.onSwipeReset();
        if (right) listener.onSwipeRight(data);
        else listener.onSwipeLeft(data);
        // The count is read after onSwipeReset; if the listener removed item 0 at once, it is the
        // number of cards left.
        listener.onSwipePosition(adapter.getCount());
    }
}
