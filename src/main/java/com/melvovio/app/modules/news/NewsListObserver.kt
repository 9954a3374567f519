/*
 * Updates the fragment each time the news list changes. A non-empty list shows the recycler view,
 * hides the progress bar and empty view, and passes the list to showNews. An empty list shows a
 * localized unavailable message instead.
 */
package com.melvovio.app.modules.news

import android.view.View
import androidx.lifecycle.Observer
import com.melvovio.app.utils.localization.LocalizedText as AppConfig

internal class NewsListObserver(private val fragment: NewsListFragment2) : Observer<ArrayList<NewsItem>> {
    override fun onChanged(list: ArrayList<NewsItem>) {
        if (list.isNotEmpty()) {
            fragment.newsRecyclerView.visibility = View.VISIBLE
            fragment.progressBar.visibility = View.GONE
            fragment.emptyView.visibility = View.GONE
            fragment.showNews(list)
        } else {
            fragment.showEmptyMessage(AppConfig.getLocalized("ask_a_question_label_content_unavailable"))
        }

        // Runs for both empty and non-empty lists, so the refresh indicator always stops.
        fragment.hideRefreshing()
    }

}
