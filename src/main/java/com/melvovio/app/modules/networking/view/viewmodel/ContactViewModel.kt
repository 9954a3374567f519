/*
 * Serves as the repository's callback for contact, discover and pending-request results: the
 * repository receives this object, and the screens observe its LiveData fields. setListener holds
 * the screen weakly and observes liveData, so onResult turns each status key or Result into a
 * refresh, a list update or an error on the screen. A sort choice writes the static sort order
 * shared on ContactRepository, then reloads both the connected and the sent lists in that order.
 * loadData first downloads registrants when the device has no contacts, and the download's success
 * status then leads to a refresh.
 */
package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import android.content.ContentProviderOperation
import android.provider.ContactsContract
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.melvovio.app.modules.contacts.home.ContactRepository
import com.melvovio.app.modules.networking.helper.ContactResultCallback
import com.melvovio.app.modules.networking.helper.DiscoverCallback
import com.melvovio.app.modules.networking.helper.NetworkingListener
import com.melvovio.app.modules.networking.helper.PendingContactsCallback
import com.melvovio.app.modules.networking.helper.Result
import com.melvovio.app.utils.DbRow
import java.io.File
import java.lang.ref.WeakReference

/**
 * The networking panel: my contacts and sent requests (keyed by their sort order), the pending request
 * count, the people discovered at the event; sending, cancelling, deleting, exporting; the incoming
 * requests, accepted (card swiped right) or denied (left). Task results
 * (status keys, [Result]s) reach the panel through its [NetworkingListener].
 */
class ContactViewModel(application: Application) : AndroidViewModel(application),
    ContactResultCallback, DiscoverCallback, PendingContactsCallback {
    private val repository = ContactRepository(application)
    /**
     * Held weakly and empty at first; once onStop clears it, onResult ignores results and exports
     * reach no screen.
     */
    private var listener = WeakReference<NetworkingListener>(null)

    /**
     * Status channel carrying either a status key String or a Result; it is observed in
     * setListener and decoded by onResult.
     */
    override val liveData = MutableLiveData<Any?>()
    override val contactLiveData = MutableLiveData<Map<String, Any?>>()
    override val sentLiveData = MutableLiveData<Map<String, Any?>>()
    override val discoverLiveData = MutableLiveData<List<DbRow>>()
    override val pendingCountLiveData = MutableLiveData<Int>()
    override val eventLiveData = MutableLiveData<Map<String, Any?>>()
    override val badgeLiveData = MutableLiveData<Map<String, Any?>>()
    override val countLiveData = MutableLiveData<Int>()
    override val pendingLiveData = MutableLiveData<ArrayList<DbRow>>()

    @Suppress("UNCHECKED_CAST")
    val sentRequests: LiveData<Map<String, List<DbRow>>> get() = sentLiveData as LiveData<Map<String, List<DbRow>>>

    @Suppress("UNCHECKED_CAST")
    val myContacts: LiveData<Map<String, List<DbRow>>> get() = contactLiveData as LiveData<Map<String, List<DbRow>>>

    val requestCount: LiveData<Int> get() = pendingCountLiveData

    val discoveredContacts: LiveData<List<DbRow>> get() = discoverLiveData

    val isDiscoverable: Boolean get() = repository.isDiscoverable(getApplication())

    val isShowInterests: Boolean get() = repository.isShowInterest()

    val isShowNotes: Boolean get() = repository.isNetworkingEnabled()

    fun setListener(owner: LifecycleOwner, listener: NetworkingListener) {
        this.listener = WeakReference(listener)
        // LiveData delivers to this observer only while the owner is at least started and drops it
        // when the owner is destroyed.
        liveData.observe(owner, Observer { onResult(it) })
    }

    /** The screen shows again (back from the requests or a contact): lists loaded before are reloaded. */
    fun observeLifecycle(lifecycle: Lifecycle) {
        // A non-null contactLiveData means the lists were loaded at least once; only then, and
        // only when the lifecycle is at least STARTED, are they reloaded.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && contactLiveData.value != null) refresh()
    }

    fun onStop() {
        listener.clear()
    }

    /** Loads the registrants once (when the device has none), then my contacts and the requests. */
    fun loadData(refresh: Boolean) {
        // Downloads only on a first, non-refresh load with no local contacts and no connected
        // contacts; its DOWNLOAD_REGISTRANT_SUCCESS status later calls refresh in onResult.
        if (!refresh && repository.getContactsList().isEmpty() && !repository.hasConnectedContacts()) {
            repository.downloadRegistrants(this)
            return
        }
        refresh()
    }

    fun refresh() {
        // Both loads report through this callback object, so my contacts and the requests update
        // independently.
        repository.loadContacts(this)
        repository.loadContactRequests(this)
    }

    fun discoverContacts() {
        repository.discoverEventContacts(this)
    }

    fun sortByCompany() = sort(ContactRepository.SORT_COMPANY)

    fun sortByFirstName() = sort(ContactRepository.SORT_FIRST_NAME)

    fun sortByLastName() = sort(ContactRepository.SORT_LAST_NAME)

    fun sortByMostRecent() = sort(ContactRepository.SORT_MOST_RECENT)

    private fun sort(sortOrder: String) {
        // Both orders are static on ContactRepository, so the choice also holds for other
        // instances; DiscoverViewModel.clearCache restores sortOrder from defaultSortOrder.
        ContactRepository.sortOrder = sortOrder
        ContactRepository.defaultSortOrder = sortOrder
        when (sortOrder) {
            ContactRepository.SORT_COMPANY -> {
                repository.loadConnectedByCompany(this)
                repository.loadSentByCompany(this)
            }
            ContactRepository.SORT_FIRST_NAME -> {
                repository.loadConnectedByFirstName(this)
                repository.loadSentByFirstName(this)
            }
            ContactRepository.SORT_LAST_NAME -> {
                repository.loadConnectedByLastName(this)
                repository.loadSentByLastName(this)
            }
            else -> {
                repository.loadConnectedMostRecent(this)
                repository.loadSentMostRecent(this)
            }
        }
    }

    fun sendContactRequest(contact: DbRow) {
        repository.sendRequest(this, contact)
    }

    /** A sent request is cancelled, a contact deleted. */
    fun deleteContact(contact: DbRow) {
        // The constant is compared first, so a row without status is not an error: it goes to
        // cancelRequestAsync like any other non-sent row.
        if (ContactRepository.STATUS_SENT == contact.get("status")) {
            repository.cancelRequest(this, contact)
        } else {
            repository.cancelRequestAsync(this, contact)
        }
    }

    fun getPendingRequests(): LiveData<ArrayList<DbRow>> = pendingLiveData

    fun loadPendingRequests() {
        repository.loadPendingContacts(this)
    }

    fun onCardSwipedRight(contact: DbRow) {
        repository.acceptRequestWithCallback(this, contact)
    }

    fun onCardSwipedLeft(contact: DbRow) {
        repository.denyRequestWithCallback(this, contact)
    }

    fun countPendingRequests(): Int = repository.getPendingCount()

    fun getAllMyContacts(): List<DbRow> = repository.getConnectedContacts()

    fun getAllSentRequests(): List<DbRow> = repository.getSentContacts()

    fun exportToEmail() {
        repository.exportContactsToEmail(this)
    }

    fun exportToAddressBook() {
        repository.addConnectedContactsToAddressBook(this)
    }

    override fun onFileExported(file: File) {
        listener.get()?.shareFile(file)
    }

    override fun addToAddressBook(operations: ArrayList<ContentProviderOperation>) {
        // applyBatch runs on the calling thread and throws if an operation fails, in which case
        // the success toast is not shown.
        getApplication<Application>().contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        listener.get()?.showToast("networking_msg_export_to_address_book_success")
    }

    private fun onResult(result: Any?) {
        val listener = listener.get() ?: return
        // A Result gives its message and a plain String is used as is; anything else, including
        // null, is ignored. For example, a Result with message X_SUCCESS and a row yields that
        // status and that contact.
        val status = if (result is Result) result.message else result as? String ?: return
        val contact = (result as? Result)?.data as? DbRow
        // Branch order matters: the exact keys are checked before the suffix checks. So a delete
        // success carrying a row removes that contact before refreshing, and any other key ending
        // in _SUCCESS only refreshes.
        when {
            status == ContactRepository.DOWNLOAD_REGISTRANT_SUCCESS -> refresh()
            status.endsWith("_INTERNET_UNAVAILABLE") ->
                listener.showError("general_alert_message_please_check_your_connection", false)
            // No contacts posts an empty list, while the unknown error below posts null, so
            // observers can tell the two apart.
            status == ContactRepository.ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT -> discoverLiveData.postValue(emptyList())
            status == ContactRepository.ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN -> {
                discoverLiveData.postValue(null)
                listener.showError("general_alert_message_something_wrong", false)
            }
            status == ContactRepository.ERROR_CONTACT_DELETE_SUCCESS && contact != null -> {
                listener.removeMyContact(contact)
                refresh()
            }
            status.endsWith("_SUCCESS") -> refresh()
            else -> listener.showError("general_alert_message_something_wrong", false)
        }
    }
}
