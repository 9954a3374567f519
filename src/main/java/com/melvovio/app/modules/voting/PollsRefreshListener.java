/*
 * Reloads the fragment's polls when the user pulls the list down, passing false to
 * PollsFragment.loadPolls.
 */
package com.melvovio.app.modules.voting;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class PollsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final PollsFragment fragment;

    PollsRefreshListener(PollsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadPolls(false);
    }
}
