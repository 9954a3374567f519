/*
 * Opens a news item's detail by passing the clicked view's tag to the adapter.
 */
package com.melvovio.app.modules.news

import android.view.View

internal class NewsAdapterClickListener(private val adapter: NewsListFragment.NewsAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        // The view's tag must hold a NewsItem, or this cast throws.
        val tag = view.tag as NewsItem
        adapter.startDetail(tag)

    }
}
