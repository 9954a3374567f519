/*
 * Lists people to discover in one of two modes held in mode: 2 selects the nearby-badge lists, and
 * any other value selects the event lists. Each sort call sets the shared static sort order, then
 * asks the repository to load that mode's list for this callback. Request outcomes arrive on
 * liveData, and onResult turns them into calls on the weakly held screen listener. getAllContacts,
 * in contrast, reads the mode's rows synchronously.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.melvovio.app.modules.contacts.home.ContactRepository
import com.melvovio.app.modules.networking.helper.DiscoverCallback
import com.melvovio.app.modules.networking.helper.NetworkingListener
import com.melvovio.app.modules.networking.helper.Result
import com.melvovio.app.utils.DbRow
import java.lang.ref.WeakReference

/**
 * The discovered people: of the event (mode 1) or of the badges nearby (mode 2), keyed by their sort
 * order; sending them contact requests. Results reach the screen through its [NetworkingListener].
 */
class DiscoverViewModel(application: Application) : AndroidViewModel(application), DiscoverCallback {
    private val repository = ContactRepository(application)
    private var listener = WeakReference<NetworkingListener>(null)
    /**
     * Defaults to 1, and every branch tests only for 2, so any other value behaves like 1.
     */
    private var mode = 1

    override val liveData = MutableLiveData<Any?>()
    override val eventLiveData = MutableLiveData<Map<String, Any?>>()
    override val badgeLiveData = MutableLiveData<Map<String, Any?>>()
    override val countLiveData = MutableLiveData<Int>()

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setListener(owner: LifecycleOwner, listener: NetworkingListener) {
        this.listener = WeakReference(listener)
        liveData.observe(owner, Observer { onResult(it) })
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
    }

    fun stop() {
        listener.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun getRegistrants(): LiveData<Map<String, List<DbRow>>> = eventLiveData as LiveData<Map<String, List<DbRow>>>

    @Suppress("UNCHECKED_CAST")
    fun getNearbyContacts(): LiveData<Map<String, List<DbRow>>> = badgeLiveData as LiveData<Map<String, List<DbRow>>>

    fun getNearbyCount(): LiveData<Int> = countLiveData

    fun getAllContacts(): List<DbRow> =
        if (mode == 2) repository.getBadgeContactsByName() else repository.getEventContacts()

    fun isShowCounts(): Boolean = repository.isShowInterest()

    fun isShowNotes(): Boolean = repository.isNetworkingEnabled()

    fun refresh() {
        // Badge mode reloads by first name, which also sets sortOrder. Event mode rediscovers from
        // the repository and leaves sortOrder as it is.
        if (mode == 2) sortByFirstName() else repository.discoverContactsForEvent(this)
    }

    /** The next lists come in the order last chosen. */
    fun clearCache() {
        // The sort calls here change sortOrder but never defaultSortOrder, so this undoes any
        // order chosen on this screen.
        ContactRepository.sortOrder = ContactRepository.defaultSortOrder
    }

    fun sortByFirstName() {
        // Set before loading; onResult's empty event list is keyed by this value.
        ContactRepository.sortOrder = ContactRepository.SORT_FIRST_NAME
        if (mode == 2) repository.loadBadgeByFirstName(this) else repository.loadEventByFirstName(this)
    }

    fun sortByLastName() {
        ContactRepository.sortOrder = ContactRepository.SORT_LAST_NAME
        if (mode == 2) repository.loadBadgeByLastName(this) else repository.loadEventByLastName(this)
    }

    fun sortByCompany() {
        ContactRepository.sortOrder = ContactRepository.SORT_COMPANY
        if (mode == 2) repository.loadBadgeByCompany(this) else repository.loadEventByCompany(this)
    }

    fun sortByMostRecent() {
        ContactRepository.sortOrder = ContactRepository.SORT_MOST_RECENT
        if (mode == 2) repository.loadBadgeMostRecent(this) else repository.loadEventMostRecent(this)
    }

    /** Sends the person a contact request. */
    fun connect(contact: DbRow) {
        repository.sendRequest(this, contact)
    }

    private fun onResult(result: Any?) {
        val listener = listener.get() ?: return
        val status = if (result is Result) result.message else result as? String ?: return
        val contact = (result as? Result)?.data as? DbRow
        when {
            // A sent request is reported through onContactDismissed and an accepted one through
            // onContactUpdated. Both need a Result carrying a row; without one they fall through
            // to the later branches.
            status == ContactRepository.ERROR_SENT_REQUEST_SUCCESS && contact != null -> listener.onContactDismissed(contact)
            status == ContactRepository.ERROR_ACCEPT_REQUEST_SUCCESS && contact != null -> listener.onContactUpdated(contact)
            // Posts a single entry, the current sortOrder mapped to an empty list, so
            // getRegistrants observers receive an empty list instead of nothing.
            status == ContactRepository.ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT -> eventLiveData.postValue(mapOf(ContactRepository.sortOrder to ArrayList<DbRow>()))
            status.endsWith("_INTERNET_UNAVAILABLE") ->
                listener.showError("general_alert_message_please_check_your_connection", false)
            else -> {
                // For any other outcome, the row, if there is one, is handed back through
                // onContactSelected before the generic error is shown.
                if (contact != null) listener.onContactSelected(contact)
                listener.showError("general_alert_message_something_wrong", false)
            }
        }
    }
}
