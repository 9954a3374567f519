/*
 * Gives the polls list a linear layout whose smooth scrolls run through PollSmoothScroller instead
 * of the default scroller. Each request builds a new scroller, aims it at the requested adapter
 * position and hands it to the layout manager to run.
 */
package com.melvovio.app.modules.voting;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The polls list's layout manager: scrolls smoothly at the speed of {@link PollSmoothScroller}. */
class PollLayoutManager extends LinearLayoutManager {

    final PollsFragment fragment;

    PollLayoutManager(PollsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        PollSmoothScroller scroller = new PollSmoothScroller(this, recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
