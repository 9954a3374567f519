/*
 * Fetches the news items for a page index from NewsProvider on an io thread and publishes them on
 * the main thread through LiveData.
 */
package com.melvovio.app.modules.pagecache

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melvovio.app.modules.news.NewsItem
import com.melvovio.app.modules.news.NewsProvider

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PagesViewModel :  ViewModel() {
    private val repository = NewsProvider()
    private val pagesData = MutableLiveData<ArrayList<NewsItem>>()
    val pages: MutableLiveData<ArrayList<NewsItem>> get() = pagesData

    fun loadPage(index: Int) {
        Observable.fromCallable {
            repository.fetchNews(index)
        }.subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         // errors are ignored
         .doOnError {  }
         .subscribe({
                // Each successful load replaces the whole list rather than appending, so observers
                // see only the latest page.
                pagesData.value = it
         }, {  })
    }
}
