package com.melvovio.app.modules.notifications;

import androidx.recyclerview.widget.RecyclerView;

class PageScrollListener extends RecyclerView.OnScrollListener {
    final InboxPageFragment fragment;

    PageScrollListener(InboxPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        fragment.scrollPosition += dy;
    }
}
