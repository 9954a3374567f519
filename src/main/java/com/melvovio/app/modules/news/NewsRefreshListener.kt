/*
 * Reloads the fragment's content through setupAdapter whenever the user pulls to refresh.
 */
package com.melvovio.app.modules.news

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class NewsRefreshListener(private val fragment: NewsListFragment2) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        fragment.setupAdapter()
    }

}
