package com.melvovio.app.modules.news

import android.view.View

internal class NewsItemClickListener(private val adapter: NewsListFragment.NewsAdapter) :
    View.OnClickListener {
    public override fun onClick(v: View) {
        val newsItem =
            v.tag as News
        adapter.openNews(newsItem)
    }

}
