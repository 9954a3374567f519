package com.melvovio.app.modules.news

import android.view.View
import androidx.lifecycle.Observer
import com.melvovio.app.utils.localization.AppConfig

internal class NewsListObserver(private val fragment: FormFragment) : Observer<ArrayList<News>> {
    override fun onChanged(list: ArrayList<News>) {
        if (list.isNotEmpty()) {
            fragment.newsRecyclerView.visibility = View.VISIBLE
            fragment.progressBar.visibility = View.GONE
            fragment.emptyView.visibility = View.GONE
            fragment.showNews(list)
        } else {
            fragment.showEmptyMessage(AppConfig.getLocalized("ask_a_question_label_content_unavailable"))
        }

        fragment.hideRefreshing()
    }

}
