/*
 * Starts the next page load of LeaderboardFragment while the user scrolls its list down. On each
 * downward scroll it copies the layout manager's visible child count, item count and first visible
 * position into the fragment's fields. A drag sets the fragment's offlineToastShown flag, and the
 * flag is cleared before refresh(true), so each drag can start at most one refresh.
 */
package com.melvovio.app.modules.leaderboard;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class LeaderboardScrollListener extends RecyclerView.OnScrollListener {

    final LinearLayoutManager layoutManager;
    final LeaderboardFragment parent;

    LeaderboardScrollListener(LeaderboardFragment parent, LinearLayoutManager layoutManager) {
        this.parent = parent;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (dy > 0) {
            this.parent.lastVisible = layoutManager.getChildCount();
            this.parent.loadedCount = layoutManager.getItemCount();
            this.parent.firstVisible = layoutManager.findFirstVisibleItemPosition();
            // load the next page once the end of the loaded list is in view
            if (this.parent.offlineToastShown && this.parent.lastVisible + this.parent.firstVisible >= this.parent.loadedCount) {
                this.parent.offlineToastShown = false;
                this.parent.refresh(true);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            this.parent.offlineToastShown = true;
        }
    }
}
