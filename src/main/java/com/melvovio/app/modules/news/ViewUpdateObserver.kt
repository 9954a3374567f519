/*
 * Binds each emitted news item's author, comments, description and link into the stored view
 * through the host.
 */
package com.melvovio.app.modules.news

import android.view.View
import androidx.lifecycle.Observer

internal class ViewUpdateObserver(private val host: NewsDetailFragment, private val view: View) : Observer<NewsItem> {

    override fun onChanged(t: NewsItem) {
        host.bindDetails(view, t.author, t.comments, t.description, t.link)
    }

}
