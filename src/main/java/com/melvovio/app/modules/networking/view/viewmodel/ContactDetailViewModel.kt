package com.melvovio.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.melvovio.app.modules.contacts.home.ContactRepository
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.FormInputs.UserSession

/**
 * A contact's detail: the registrant, its interests and mood, what the detail may show (chat, mail,
 * notes) and my note on the contact, kept on the device and sent to the server (addNote, removeNote).
 */
class ContactDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ContactRepository(application)

    private val eventId: String get() = Event.getInstance().id ?: ""

    fun canShowNotes(): Boolean = repository.isNetworkingEnabled()

    fun canChat(): Boolean = repository.isChatEnabledOnDetail()

    fun canEmail(): Boolean = repository.isEmailShownOnDetail()

    fun getContact(contactId: String): DbRow = repository.getInterestsForRegistrant(eventId, contactId)

    fun getContactDetails(contactId: String): DbRow = repository.getMoodsForRegistrant(eventId, contactId)

    fun getContactInEvent(eventId: String, contactId: String): LiveData<DbRow> =
        repository.getRegistrantLiveData(eventId, contactId)

    fun getNoteGuid(contactId: String): String? = repository.getNoteByTypeId(contactId).get("guid")

    fun getNoteLiveData(contactId: String, guid: String?): LiveData<DbRow> = repository.getNoteLiveData(contactId, guid)

    /** Keeps a new note on the contact and sends it; returns the note's id. */
    fun addNote(contactId: String, text: String, guid: String): String {
        val noteId = guid
        saveNote(noteId, contactId, text, guid)
        return noteId
    }

    fun updateNote(contactId: String, noteId: String?, text: String, guid: String) {
        saveNote(noteId ?: guid, contactId, text, guid)
    }

    fun deleteNote(guid: String) {
        repository.searchBadgeOnThread { repository.removeNote(guid) }
    }

    private fun saveNote(noteId: String, contactId: String, text: String, guid: String) {
        val userId = UserSession.getUserId(getApplication()) ?: ""
        val title = repository.getRegistrantLiveData(eventId, contactId).value?.joinValues("firstname", "name") ?: ""
        repository.saveNoteLocally(noteId, title, text, "registrants", contactId, userId, guid, "100")
        repository.searchBadgeOnThread {
            repository.addNoteRemote(noteId, title, text, "registrants", contactId, userId, guid, "100")
        }
    }
}
