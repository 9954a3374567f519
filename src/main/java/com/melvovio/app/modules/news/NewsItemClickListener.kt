/*
 * Passes the NewsItem stored in a tapped view's tag to the adapter's openTweet.
 */
package com.melvovio.app.modules.news

import android.view.View

internal class NewsItemClickListener(private val adapter: NewsFragment.NewsAdapter) :
    View.OnClickListener {
    public override fun onClick(v: View) {
        // The tag must be a non-null NewsItem, or this cast throws.
        val newsItem =
            v.tag as NewsItem
        adapter.openTweet(newsItem)
    }

}
