/*
 * Fetches one news item by id on an io thread via NewsProvider and posts it to LiveData on the
 * main thread; each loadEntry call starts a separate request.
 */
package com.melvovio.app.modules.pagecache

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melvovio.app.modules.news.NewsItem
import com.melvovio.app.modules.news.NewsProvider

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EntryViewModel : ViewModel() {
    private val repository = NewsProvider()
    private val entryData = MutableLiveData<NewsItem>()
    val entry: MutableLiveData<NewsItem> get() = entryData

    fun loadEntry(id : String) {
        Observable.fromCallable {
            repository.loadNews(id)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // errors are ignored
            .doOnError{  }
            .subscribe({
                // Assigning value directly works here because observeOn moved delivery to the main
                // thread.
                entryData.value = it
            }, { })
    }
}
