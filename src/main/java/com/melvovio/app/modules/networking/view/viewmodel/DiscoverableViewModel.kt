package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.modules.contacts.home.ContactRepository
import com.melvovio.app.modules.networking.helper.ContactGetCallback

/**
 * The discoverable settings: whether others can discover me (saved on the server) and whether my
 * interests are shown; [updateStatus] gets the status key of each discoverable update.
 */
class DiscoverableViewModel(application: Application) : AndroidViewModel(application), ContactGetCallback {
    private val repository = ContactRepository(application)
    private val status = MutableLiveData<String>()

    fun updateStatus(): LiveData<String> = status

    override fun notifyStatus(status: String) {
        this.status.postValue(status)
    }

    fun isDiscoverable(): Boolean = repository.isDiscoverableByDefault(getApplication())

    fun hasInterests(): Boolean = repository.isInterestsShown()

    fun isShowingInterests(): Boolean = repository.isShowInterest()

    fun changeDiscoverable(discoverable: Boolean) {
        repository.updateDiscoverable(this, discoverable)
    }

    fun changeShowInterest(showInterest: Boolean) {
        repository.setShowInterest(showInterest)
    }
}
