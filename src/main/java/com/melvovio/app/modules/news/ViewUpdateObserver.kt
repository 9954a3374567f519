package com.melvovio.app.modules.news

import android.view.View
import androidx.lifecycle.Observer

internal class ViewUpdateObserver<T>(private val host: NewsFullViewFragment, private val view: View) : Observer<NewsItem> {

    override fun onChanged(t: NewsItem) {
        NewsFullViewFragment.updateView(host, view, t.author, t.comments, t.description, t.link)
    }

}
