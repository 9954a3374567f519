/*
 * Refreshes the fragment's poll adapter each time the attached RecyclerView scrolls; scroll state
 * changes do not touch the fragment.
 */
package com.melvovio.app.modules.eventtimeline;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/* package */ class ScrollListener extends RecyclerView.OnScrollListener
{
    private final SessionDetailFragment fragment;

    /**
     * Instantiates a new Scroll listener.
     * @param fragment the fragment
     */
    /* package */ ScrollListener(final SessionDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * The RecyclerView must use a LinearLayoutManager, since both callbacks cast its layout
     * manager to that type and any other type throws ClassCastException.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // Called on every onScrolled callback, so a single fling triggers many refreshes.
        fragment.pollAdapter.refresh();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState)
        {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                break;
        }
    }
}
