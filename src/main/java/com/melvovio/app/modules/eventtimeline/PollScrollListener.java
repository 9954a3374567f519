package com.melvovio.app.modules.eventtimeline;

import androidx.recyclerview.widget.RecyclerView;

/** The session's polls pager: binds the polls again (their state and countdown) once it settles. */
class PollScrollListener extends RecyclerView.OnScrollListener {

    private final SessionDetailFragment fragment;

    PollScrollListener(SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
