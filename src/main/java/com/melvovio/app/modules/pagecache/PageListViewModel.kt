/*
 * Loads a list of (Int, String, String) triples from NewsProvider.getSocialLinks on an io thread
 * and exposes them as read-only LiveData; loadPages must be called to fill it, and a failed load
 * leaves the previous value in place.
 */
package com.melvovio.app.modules.pagecache

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melvovio.app.modules.news.NewsProvider

import io.reactivex.disposables.CompositeDisposable
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PageListViewModel : ViewModel() {
    private val repository = NewsProvider()
    private val pagesData = MutableLiveData<ArrayList<Triple<Int, String, String>>>()
    /**
     * Exposed as LiveData so callers cannot set the list; writes go through pagesData only.
     */
    val pages: LiveData<ArrayList<Triple<Int, String, String>>> get() = pagesData
    private val disposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }

    fun loadPages(){
        Observable.fromCallable{
            repository.getSocialLinks()
        }.subscribeOn(Schedulers.io() )
         .observeOn(AndroidSchedulers.mainThread() )
            // errors are ignored
            .doOnError {  }
            .subscribe({
                pagesData.value = it
            }, { })
    }
}
