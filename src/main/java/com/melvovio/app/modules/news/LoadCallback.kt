/*
 * Takes the result of a single-value load for one feed and passes it to the fragment's static
 * loadFeed. On error, loadFeed receives null for both the URL and the result.
 */
package com.melvovio.app.modules.news

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class LoadCallback internal constructor(private val host: NewsFullViewFragment, private val feedId: String, private val feedName: String, private val feedUrl: String) : SingleObserver<String> {

    override fun onSuccess(t: String) {
        NewsFullViewFragment.loadFeed(host, feedId, feedName, feedUrl, t)
    }

    override fun onSubscribe(d: Disposable) {
        // The subscription handle goes to the host's loader as soon as the subscription starts.
        NewsFullViewFragment.getLoader(host).handleError(d)
    }

    override fun onError(e: Throwable) {
        NewsFullViewFragment.loadFeed(host, feedId, feedName, null, null)
    }

}
