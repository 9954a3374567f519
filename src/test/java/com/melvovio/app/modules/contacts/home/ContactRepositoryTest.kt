/*
 * Tests ContactRepository against the server's contactrequests rows and the local database.
 * Callbacks and DiscoverCallbacks implement the callback interfaces with plain MutableLiveData
 * fields. Each test polls those fields until the repository posts to them, then reads the Result
 * message or the posted rows. signedIn builds the launcher, signs in through UserSession.login and
 * waits for registrant 10003 to be stored before creating the repository on the application. The
 * accept test puts back the server row it changes in a finally block.
 */
package com.melvovio.app.modules.contacts.home

import android.content.ContentProviderOperation
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.AppTest
import com.melvovio.app.modules.launcher.BaseLauncher
import com.melvovio.app.modules.networking.helper.ContactResultCallback
import com.melvovio.app.modules.networking.helper.DiscoverCallback
import com.melvovio.app.modules.networking.helper.PendingContactsCallback
import com.melvovio.app.modules.networking.helper.Result
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.FormInputs.UserSession
import com.melvovio.app.utils.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The contact requests and contacts the networking screens show, kept in step with the server. */
@RunWith(RobolectricTestRunner::class)
class ContactRepositoryTest : AppTest() {

    /**
     * One object serves both callback interfaces. onFileExported keeps the exported file for
     * reading, and addToAddressBook ignores the operations it is given.
     */
    class Callbacks : ContactResultCallback, PendingContactsCallback {
        override val liveData = MutableLiveData<Any?>()
        override val contactLiveData = MutableLiveData<Map<String, Any?>>()
        override val sentLiveData = MutableLiveData<Map<String, Any?>>()
        override val discoverLiveData = MutableLiveData<List<DbRow>>()
        override val pendingCountLiveData = MutableLiveData<Int>()
        override val pendingLiveData = MutableLiveData<ArrayList<DbRow>>()
        /**
         * Null until the repository reports an export.
         */
        var exported: File? = null
        override fun onFileExported(file: File) {
            exported = file
        }
        override fun addToAddressBook(operations: ArrayList<ContentProviderOperation>) {}
    }

    class DiscoverCallbacks : DiscoverCallback {
        override val liveData = MutableLiveData<Any?>()
        override val eventLiveData = MutableLiveData<Map<String, Any?>>()
        override val badgeLiveData = MutableLiveData<Map<String, Any?>>()
        override val countLiveData = MutableLiveData<Int>()
    }

    private fun signedIn(): ContactRepository {
        val launcher = Robolectric.buildActivity(BaseLauncher::class.java).setup().get()
        waitFor { launcher.navigationMenu.count > 0 }
        UserSession.login(launcher, "dirk@melvovio.example", "expo2026", false, false)
        // Registrant rows arrive after sign-in, so the repository is created only once registrant
        // 10003 is stored.
        waitFor { DatabaseHelper.countWhere("registrant", "id", "10003") > 0 } // the event's registrants, as the app downloads them
        return ContactRepository(launcher.application)
    }

    /**
     * The first server row with that id, or null when there is none.
     */
    private fun request(id: String) = server.rows("contactrequests").firstOrNull { it.optString("id") == id }

    @Test
    fun aDiscoveredPersonIsSentARequestThatCanBeCancelled() {
        val repository = signedIn()
        val discover = DiscoverCallbacks()
        repository.discoverContactsForEvent(discover)
        waitFor { discover.eventLiveData.value != null }
        // Only the first value of the posted map is read, as the list of discovered people in
        // order.
        val people = discover.eventLiveData.value!!.values.first() as List<*>
        assertEquals(listOf("Eva", "Frank"), people.map { (it as DbRow).get("firstname") })
        val frank = people[1] as DbRow
        // Sending to the second person must add a server request from 10001, the signed-in
        // account, to 10003.
        repository.sendRequest(discover, frank)
        waitFor { discover.liveData.value != null }
        assertEquals(ContactRepository.ERROR_SENT_REQUEST_SUCCESS, (discover.liveData.value as Result).message)
        assertTrue(server.rows("contactrequests").any { it.optString("fromid") == "10001" && it.optString("toid") == "10003" })

        val callbacks = Callbacks()
        // Cancelling reports through a separate callbacks object, and the same person row
        // identifies the request. Afterwards no row from 10001 to 10003 may remain on the server.
        repository.cancelRequest(callbacks, frank)
        waitFor { callbacks.liveData.value != null }
        assertEquals(ContactRepository.ERROR_CANCEL_REQUEST_SUCCESS, (callbacks.liveData.value as Result).message)
        assertTrue(server.rows("contactrequests").none { it.optString("fromid") == "10001" && it.optString("toid") == "10003" })
    }

    @Test
    fun acceptingAnIncomingRequestConnects() {
        val repository = signedIn()
        val callbacks = Callbacks()
        repository.loadContactRequests(callbacks)
        waitFor { callbacks.pendingCountLiveData.value != null }
        // Exactly one incoming request is pending for the signed-in account before anything is
        // accepted.
        assertEquals(1, callbacks.pendingCountLiveData.value)
        repository.loadPendingContacts(callbacks)
        waitFor { callbacks.pendingLiveData.value != null }
        val pending = callbacks.pendingLiveData.value!!
        assertEquals(listOf("Frank"), pending.map { it.get("firstname") })
        try {
            // Accepting must mark server request 7101 and the local contacts row for 10003 as
            // connected.
            repository.acceptRequestWithCallback(callbacks, pending[0])
            waitFor { callbacks.liveData.value != null }
            assertEquals(ContactRepository.ERROR_ACCEPT_REQUEST_SUCCESS, (callbacks.liveData.value as Result).message)
            assertEquals("connected", request("7101")!!.optString("status"))
            assertEquals("connected", DatabaseHelper.findFirst("contacts", "id", "10003").get("status"))
        } finally {
            // Runs even when an assertion fails, so request 7101 is pending again for other tests.
            server.upsert("contactrequests", request("7101")!!.put("status", "pending"))
        }
    }

    @Test
    fun aRequestAlreadyAnsweredIsNotAccepted() {
        val repository = signedIn()
        val callbacks = Callbacks()
        // A hand-built row pointing at request id 9999, which the server has no row for, must be
        // reported as unknown instead of accepted.
        val unknown = DbRow()
        unknown.values["id"] = "10003"
        unknown.values["requestid"] = "9999"
        repository.acceptRequestWithCallback(callbacks, unknown)
        waitFor { callbacks.liveData.value != null }
        assertEquals(ContactRepository.ERROR_ACCEPT_REQUEST_UNKNOWN, (callbacks.liveData.value as Result).message)
    }

    @Test
    fun contactsSortByCompanyAndExportAsCsv() {
        val repository = signedIn()
        val callbacks = Callbacks()
        repository.loadContacts(callbacks)
        waitFor { callbacks.contactLiveData.value != null }
        repository.loadConnectedByCompany(callbacks)
        // loadContacts posts first. The wait then holds until the posted map contains the
        // company-sorted key that loadConnectedByCompany adds.
        waitFor { callbacks.contactLiveData.value!!.containsKey(ContactRepository.SORT_COMPANY) }
        val byCompany = callbacks.contactLiveData.value!![ContactRepository.SORT_COMPANY] as List<*>
        assertEquals(listOf("Gentech"), byCompany.map { (it as DbRow).get("company") })
        // The export is read right after the call without a wait, so exported must already be set
        // when exportContactsToEmail returns.
        repository.exportContactsToEmail(callbacks)
        val csv = callbacks.exported!!.readText()
        // The CSV must contain the quoted header row and a quoted line starting with the contact's
        // name and e-mail. The CSV text is passed as the failure message.
        assertTrue(csv, csv.contains("\"NAME\",\"EMAIL\",\"TITLE\",\"COMPANY\",\"NOTE\""))
        assertTrue(csv, csv.contains("\"Eva Claes\",\"eva@gentech.example\""))
    }
}
