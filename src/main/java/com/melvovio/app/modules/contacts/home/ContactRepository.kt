/*
 * Keeps the current event's contacts, contact requests, discovery results and notes in step with
 * the networking server, and hands results to screens through LiveData. Public starters store the
 * caller in the shared resultCallback and give a task id to BackgroundTaskUtil. doInBackground
 * maps that id to a private network method, which calls ApiClient, writes the reply into the
 * database and returns a code, a Result or a row list. onTaskResult routes that value by the same
 * id to a dispatch method, which posts it only when the weakly held callback has the expected
 * type. List results are maps keyed by the shared companion sortOrder, and synchronous helpers
 * read the database, preferences and feature flags directly.
 */
package com.melvovio.app.modules.contacts.home

import android.app.Application
import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.location.Location
import android.os.Environment
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import com.loopd.sdk.beacon.model.Beacon
import com.melvovio.app.TCApplication
import com.melvovio.app.modules.networking.helper.ContactExchangeCallback
import com.melvovio.app.modules.networking.helper.ContactGetCallback
import com.melvovio.app.modules.networking.helper.ContactResultCallback
import com.melvovio.app.modules.networking.helper.DiscoverCallback
import com.melvovio.app.modules.networking.helper.PendingContactsCallback
import com.melvovio.app.modules.networking.helper.Result
import com.melvovio.app.modules.networking.helper.ResponseCallback
import com.melvovio.app.utils.AppConfig2
import com.melvovio.app.utils.ApiClient
import com.melvovio.app.utils.BackgroundTaskUtil
import com.melvovio.app.utils.DbRow
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.FeatureFlags
import com.melvovio.app.utils.JsonStore
import com.melvovio.app.utils.NetworkUtils
import com.melvovio.app.utils.PreferenceHelper
import com.melvovio.app.utils.StringUtils
import com.melvovio.app.utils.TimezoneUtils
import com.melvovio.app.utils.database.DatabaseHelper
import com.melvovio.app.utils.sync.RegistrantDownloadRequest
import com.melvovio.app.utils.FormInputs.UserSession
import com.opencsv.CSVWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject

/**
 * Implements IBackgroundTask so that BackgroundTaskUtil can call doInBackground, onTaskResult,
 * onBackgroundTaskFailed and getContext. One instance keeps a single resultCallback for all of its
 * tasks. Any starter that sets the callback therefore sends the results of tasks still running to
 * the new caller.
 */
class ContactRepository(application: Application) : BackgroundTaskUtil.IBackgroundTask {

    /**
     * sortOrder and defaultSortOrder live here with the constants, so every repository instance
     * reads and writes the same sort state.
     */
    companion object {
        /**
         * Task ids. Each public starter passes one of these to BackgroundTaskUtil, and
         * doInBackground and onTaskResult both switch on the same value, so a new task needs a
         * branch in each of them.
         */
        const val TASK_DELETE_CONTACT = "TASK_DELETE_CONTACT"
        const val TASK_DISCOVER_CONTACT_FOR_EVENT = "TASK_DISCOVER_CONTACT_FOR_EVENT"
        const val TASK_GET_BADGE_ID = "TASK_GET_BADGE_ID"
        const val TASK_UPLOAD_CONTACT_EXCHANGE_DATA = "TASK_UPLOAD_CONTACT_EXCHANGE_DATA"
        const val TASK_UPDATE_DISCOVERABLE = "TASK_UPDATE_DISCOVERABLE"
        const val TASK_SENT_REQUEST = "TASK_SENT_REQUEST"
        const val TASK_DISCOVER_CONTACT_FOR_BADGES = "TASK_DISCOVER_CONTACT_FOR_BADGES"
        const val TASK_CANCEL_REQUEST = "TASK_CANCEL_REQUEST"
        const val TASK_DENY_REQUEST = "TASK_DENY_REQUEST"
        const val TASK_ACCEPT_REQUEST = "TASK_ACCEPT_REQUEST"
        const val TASK_DOWNLOAD_REGISTRANT = "TASK_DOWNLOAD_REGISTRANT"
        const val TASK_CONTACT_GET = "TASK_CONTACT_GET"
        const val TASK_GET_CONTACT_REQUEST = "TASK_GET_CONTACT_REQUEST"
        /**
         * Result codes that background methods return and that dispatchers post to the UI
         * unchanged. Codes that end in _SUCCESS also carry the ERROR_ prefix, so callers compare
         * whole values and not the prefix.
         */
        const val ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE = "ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE"
        const val ERROR_CONTACT_DELETE_SUCCESS = "ERROR_CONTACT_DELETE_SUCCESS"
        const val ERROR_CONTACT_DELETE_UNKNOWN = "ERROR_CONTACT_DELETE_UNKNOWN"
        const val ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT = "ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT"
        const val ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE = "ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE"
        const val ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN = "ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN"
        const val ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE = "ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE"
        const val ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN = "ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN"
        const val ERROR_GET_BADGE_ID_SUCCESS_START_CONTACT_EXCHANGE_DATA = "ERROR_GET_BADGE_ID_SUCCESS_START_CONTACT_EXCHANGE_DATA"
        const val ERROR_GET_BADGE_ID_UNKNOWN = "ERROR_GET_BADGE_ID_UNKNOWN"
        const val ERROR_GET_BADGE_ID_INTERNET_UNAVAILABLE = "ERROR_GET_BADGE_ID_INTERNET_UNAVAILABLE"
        const val ERROR_GET_BADGE_ID_NO_DATA_FOUND = "ERROR_GET_BADGE_ID_NO_DATA_FOUND"
        const val ERROR_GET_BADGE_ID_UNKNOWN_BADGE = "ERROR_GET_BADGE_ID_UNKNOWN_BADGE"
        const val ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_SUCCESS = "ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_SUCCESS"
        const val ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_INTERNET_UNAVAILABLE = "ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_INTERNET_UNAVAILABLE"
        const val ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN = "ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN"
        const val ERROR_UPDATE_DISCOVERABLE_SUCCESS = "ERROR_UPDATE_DISCOVERABLE_SUCCESS"
        const val ERROR_UPDATE_DISCOVERABLE_INTERNET_UNAVAILABLE = "ERROR_UPDATE_DISCOVERABLE_INTERNET_UNAVAILABLE"
        const val ERROR_UPDATE_DISCOVERABLE_UNKNOWN = "ERROR_UPDATE_DISCOVERABLE_UNKNOWN"
        const val ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE = "ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE"
        const val ERROR_SENT_REQUEST_SUCCESS = "ERROR_SENT_REQUEST_SUCCESS"
        const val ERROR_SENT_REQUEST_UNKNOWN = "ERROR_SENT_REQUEST_UNKNOWN"
        const val ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE = "ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE"
        const val ERROR_CANCEL_REQUEST_SUCCESS = "ERROR_CANCEL_REQUEST_SUCCESS"
        const val ERROR_CANCEL_REQUEST_UNKNOWN = "ERROR_CANCEL_REQUEST_UNKNOWN"
        const val ERROR_DENY_REQUEST_INTERNET_UNAVAILABLE = "ERROR_DENY_REQUEST_INTERNET_UNAVAILABLE"
        const val ERROR_DENY_REQUEST_SUCCESS = "ERROR_DENY_REQUEST_SUCCESS"
        const val ERROR_DENY_REQUEST_UNKNOWN = "ERROR_DENY_REQUEST_UNKNOWN"
        const val ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE = "ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE"
        const val ERROR_ACCEPT_REQUEST_SUCCESS = "ERROR_ACCEPT_REQUEST_SUCCESS"
        const val ERROR_ACCEPT_REQUEST_UNKNOWN = "ERROR_ACCEPT_REQUEST_UNKNOWN"
        const val ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE = "ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE"
        const val ERROR_DOWNLOAD_REGISTRANT_UNKNOWN = "ERROR_DOWNLOAD_REGISTRANT_UNKNOWN"
        const val DOWNLOAD_REGISTRANT_SUCCESS = "DOWNLOAD_REGISTRANT_SUCCESS"
        const val ERROR_GET_CONTACT_REQUEST_INTERNET_UNAVAILABLE = "ERROR_GET_CONTACT_REQUEST_INTERNET_UNAVAILABLE"
        const val ERROR_GET_CONTACT_REQUEST_SUCCESS = "ERROR_GET_CONTACT_REQUEST_SUCCESS"
        const val ERROR_GET_CONTACT_REQUEST_UNKNOWN = "ERROR_GET_CONTACT_REQUEST_UNKNOWN"
        const val ERROR_UNKNOWN = "ERROR_UNKNOWN"
        /**
         * Posted by exportContactsToEmail when writeCsvFile returns null.
         */
        val ERROR_EXPORT_TO_EMAIL = "ERROR_EXPORT_TO_EMAIL"
        /**
         * Sort keys. Each one is the only key of the maps posted to list LiveData, and
         * contactsSortColumn and getConnectedContacts each map it to a column.
         */
        const val SORT_MOST_RECENT = "SORT_MOST_RECENT"
        const val SORT_COMPANY = "SORT_COMPANY"
        const val SORT_FIRST_NAME = "SORT_FIRST_NAME"
        const val SORT_LAST_NAME = "SORT_LAST_NAME"
        /**
         * Values written to and filtered on contacts.status. syncContactRequests stores the
         * server's requests array as pending and its sent array as sent, and acceptRequestRemote
         * turns a row into connected.
         */
        const val STATUS_CONNECTED = "connected"
        const val STATUS_PENDING = "pending"
        const val STATUS_SENT = "sent"
        /**
         * Written to tmp_contacts.status by discoverContactsForEvent, so event discovery and badge
         * discovery can share one temp table. queryContacts treats EVENT as "no status filter".
         */
        const val BADGE_TYPE_EVENT = "EVENT"
        const val BADGE_TYPE_BADGE = "BADGE"
        /**
         * SORT_DEFAULT matches none of the SORT_ keys, so contactsSortColumn falls back to
         * firstname and getConnectedContacts falls back to dateconnected. getConnectedContacts
         * copies sortOrder into defaultSortOrder, and loadContacts and loadContactRequests copy it
         * back.
         */
        var defaultSortOrder = "SORT_DEFAULT"
        var sortOrder = "SORT_DEFAULT"

        /**
         * Wipes every key in NETWORKING_PREFERENCE. That includes the saved location, the
         * first-launch flag and the show-interest flag read by this class, so later reads fall
         * back to their defaults ("0" coordinates, true flags).
         */
        fun resetPreferences(context: Context, eventId: String?) {
            clearPreferences(context)
        }

        /**
         * Clears all the store objects from Preference
         */
        private fun clearPreferences(context: Context) {
            val preferences = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE")
            // Nothing happens when PreferenceHelper gives no preferences. commit() writes
            // synchronously on the calling thread.
            if (preferences != null) {
                preferences.edit().clear().commit()
            }
        }
    }

    /**
     * Held weakly so a closed screen can be collected; every dispatcher returns quietly when get()
     * is null. Only dispatchDenyRequest and dispatchAcceptResult check isInitialized, which lets
     * denyRequest and acceptRequest run without a callback ever having been set.
     */
    private lateinit var resultCallback: WeakReference<ResponseCallback>
    /**
     * The application context, kept for the repository's lifetime. ApiClient calls, preference
     * reads and the export file path use it.
     */
    private var context: Context = application.applicationContext

    /**
     * Single background thread for blocks handed to [searchBadgeOnThread].
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Removes the local row by id only after the server has confirmed. The code is wrapped
     * together with the contact so the receiver can tell which row went away.
     */
    private fun deleteContactAndResult(
        errorMsg: String,
        contact: DbRow
    ): Any {
        DatabaseHelper.deleteRows("contacts", "id", contact.get("id"))
        return Result(errorMsg, contact)
    }

    /**
     * Returns either a code String or the discovered row list, and dispatchDiscoverCallback tells
     * them apart by type. These cases give the UNKNOWN or INTERNET code: no event id, offline, an
     * empty reply, a non-200 status, missing data or a parse failure.
     */
    private fun discoverForEvent(): Any {
        val eventId = Event.getInstance().id ?: return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN

        if (!NetworkUtils.isOnline(context)) {
            return ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE
        }

        // Read before the try block, so a non-numeric showinterests setting throws from here and
        // is not turned into a result code.
        val showInterests = getShowInterestsSetting(eventId)
        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("showinterests", showInterests.toString()))
        // Same endpoint as discoverForBadges. The two requests differ only by the badgeids[n]
        // parameters that the badge variant adds.
        val response = ApiClient.request("POST", "networking/1.0/contact/discover", params, context)
        AppConfig2.Dev.log("Networking", "Discover for Event Response : $response")
        try {
            if (StringUtils.isEmpty(response)) return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
            val jResponse = JSONObject(response)
            // The status is compared as a string. "500" together with the error text "No
            // registrants found" gives the NO_CONTACT code; any other 500, and any other status,
            // gives UNKNOWN.
            return when (jResponse.optString("status", "")) {
                "200" -> {
                    val jData = jResponse.optJSONObject("data") ?: return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
                    discoverContactsForEvent(jData, eventId, BADGE_TYPE_EVENT)
                }
                "500" -> if ("No registrants found" == jResponse.optString("error", "")) ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT else ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
                else -> ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Discover for Event : ${e.message}")
            // Parse failures and storage exceptions from discoverContactsForEvent both end up here
            // as UNKNOWN.
            return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
        }
    }

    /**
     * Reads the event's networkingSettings row and defaults to "1" when it has no value. The
     * number is sent back as text; for example, a stored "0" becomes 0 and is sent as "0".
     */
    private fun getShowInterestsSetting(eventId: String): Int {
        val networkingSettings = DatabaseHelper.findFirst(
            "networkingSettings", "eventid", eventId
        )
        return networkingSettings.getOrDefault("showinterests", "1").toInt()
    }

    /**
     * Stores a discovery reply and returns the rows for the UI. Interests are imported in their
     * own transaction. With a temp contacts table, the registrants replace earlier temp rows of
     * the same badgeType and are read back joined and sorted by queryContacts. Without the table,
     * each registrant id is looked up one by one, in reply order and unsorted, and an id with no
     * local registrant adds an empty DbRow to the list.
     */
    private fun discoverContactsForEvent(
        data: JSONObject,
        eventId: String,
        badgeType: String
    ): List<DbRow> {
        val jInterests = data.optJSONArray("interests")
        if (jInterests != null && jInterests.length() > 0) {
            // endTransaction sits in finally, so the transaction is closed even when importRows
            // throws. It counts as successful only if setTransactionSuccessful was reached.
            DatabaseHelper.beginTransaction()
            try {
                JsonStore.importRows("interests", jInterests)
                DatabaseHelper.setTransactionSuccessful()
            } finally {
                DatabaseHelper.endTransaction()
            }
        }
        // A missing or empty registrants array returns an empty list. Interests already imported
        // above stay stored.
        val jRegistrants = data.optJSONArray("registrants") ?: return emptyList()
        val length = jRegistrants.length()
        if (length > 0) {
            if (DatabaseHelper.createTempTable("contacts")) {
                DatabaseHelper.beginTransaction()
                try {
                    val tempTable = DatabaseHelper.getTempTableName("contacts")
                    // Clears only the rows of this badgeType, so badge results survive an event
                    // discovery and event results survive a badge discovery.
                    DatabaseHelper.deleteRows(tempTable, "status", badgeType)
                    // The default status tags every imported row with the badgeType that
                    // queryContacts later filters on.
                    val defaultValues = ContentValues()
                    defaultValues.put("status", badgeType)
                    val defaultTableCv = HashMap<String, ContentValues>()
                    defaultTableCv[tempTable] = defaultValues
                    JsonStore.importRows(tempTable, jRegistrants, defaultTableCv)
                    DatabaseHelper.setTransactionSuccessful()
                } finally {
                    DatabaseHelper.endTransaction()
                }
                // The column comes from the shared sortOrder through contactsSortColumn. For
                // example, SORT_COMPANY gives company and SORT_DEFAULT gives firstname.
                return queryContacts(eventId, badgeType, contactsSortColumn())
            }
            // Fallback used when the temp table cannot be created. Items without an id are
            // skipped, so the list can be shorter than the reply.
            val rows = ArrayList<DbRow>(length)
            for (i in 0 until length) {
                val item = jRegistrants.optJSONObject(i)
                if (item != null && item.has("id")) {
                    rows.add(getRegistrantById(item.getString("id"), eventId))
                }
            }
            return rows
        }
        return emptyList()
    }

    /**
     * Copies a server-confirmed discoverable change into the local registrant row, stored as "1"
     * or "0", the same strings isDiscoverable compares with. If no row is updated, for example
     * because the session registrant is not stored in the table, the result is UNKNOWN even though
     * the server accepted the change.
     */
    private fun updateDiscoverableRecord(
        registrant: DbRow,
        isDiscoverable: Boolean
    ): String {
        val whereArgs = arrayOf(
            registrant.get("id")
        )
        val cv = ContentValues()
        if (isDiscoverable) {
            cv.put("isdiscoverable", "1")
        } else {
            cv.put("isdiscoverable", "0")
        }
        val rowUpdated = DatabaseHelper.updateWhereArgs("registrant",
            cv, "id =?",
            whereArgs
        )
        return if (rowUpdated > 0) {
            ERROR_UPDATE_DISCOVERABLE_SUCCESS
        } else {
            ERROR_UPDATE_DISCOVERABLE_UNKNOWN
        }
    }

    /**
     * A missing contacts array leaves the local rows untouched, and so does an empty one, because
     * nothing is deleted unless at least one contact arrives. Otherwise every connected row of the
     * event is deleted and replaced by the reply, each row tagged with the eventid and the
     * connected status. Interests and moods are merged afterwards. The return value is always the
     * local connected list in the current sort.
     */
    private fun loadConnectedContacts(jData: JSONObject, eventId: String): List<DbRow> {
        val jContacts = jData.optJSONArray("contacts")
            ?: return getConnectedContacts(eventId, STATUS_CONNECTED)
        if (jContacts.length() > 0) {
            // The delete must come before the import, so contacts that the server no longer lists
            // drop out and are not kept beside the fresh rows.
            setContactsStatus(eventId, STATUS_CONNECTED)
            val defaultValues = ContentValues()
            defaultValues.put("eventid", eventId)
            defaultValues.put("status", STATUS_CONNECTED)
            val defaultTableCv = HashMap<String, ContentValues>()
            defaultTableCv["contacts"] = defaultValues
            JsonStore.importRows("contacts", jContacts, defaultTableCv)
            val jInterests = jData.optJSONArray("interests")
            if (jInterests != null && jInterests.length() > 0) {
                JsonStore.importRows("interests", jInterests)
            }
            val jMoods = jData.optJSONArray("moods")
            if (jMoods != null && jMoods.length() > 0) {
                JsonStore.importRows("mood", jMoods)
            }
        }
        return getConnectedContacts(eventId, STATUS_CONNECTED)
    }

    /**
     * Receives the results of TASK_DELETE_CONTACT, which cancelRequestAsync starts. The value is a
     * code String or the Result from deleteContactAndResult.
     */
    private fun dispatchDeleteContact(result: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactResultCallback) callback.liveData.postValue(result)
    }
    /**
     * Builds one row with the registrant's basic fields, plus its contact status, its request id
     * and its comma-joined non-deleted interest names, each from a sub-select. Returns an empty
     * DbRow when the registrant is not stored for this event.
     */
    private fun getRegistrantById(registrantId: String, eventId: String): DbRow {
        val regQuery = "select registrant.id, registrant.firstname, registrant.name, registrant.imageurl, registrant.function, registrant.company, (SELECT contacts.status FROM contacts JOIN registrant ON '$registrantId' = contacts.id) AS status, (SELECT contacts.requestid FROM contacts JOIN registrant ON '$registrantId' = contacts.id) AS requestid, (SELECT GROUP_CONCAT(name) FROM (SELECT * FROM interests INNER JOIN registrant ON '$registrantId' = interests.registrantid AND interests.isdeleted = '0')) AS interests from registrant where (registrant.id == '$registrantId' AND registrant.eventid == '$eventId')"
        val registrants = DatabaseHelper.rawQueryList(regQuery)
        return if (registrants.size > 0) registrants[0] else DbRow()
    }

    /**
     * onTaskResult ignores this return value for TASK_GET_CONTACT_REQUEST, and
     * dispatchContactRequests rereads the database instead. A failed fetch therefore still posts
     * the counts and lists that are already stored.
     */
    private fun loadContactRequests(): Any {
        val eventId = Event.getInstance().id ?: return ERROR_GET_CONTACT_REQUEST_UNKNOWN
        if (!NetworkUtils.isOnline(context)) {
            return ERROR_GET_CONTACT_REQUEST_INTERNET_UNAVAILABLE
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        val response = ApiClient.request("GET", "networking/1.0/contactrequest/get", params, context)
        AppConfig2.Dev.log("Networking", "Contact Request Get Response : $response")
        if (StringUtils.isEmpty(response)) return ERROR_GET_CONTACT_REQUEST_UNKNOWN
        try {
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val jData = jResponse.optJSONObject("data") ?: return ERROR_GET_CONTACT_REQUEST_UNKNOWN
                return syncContactRequests(jData, eventId)
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Contact Request Get : ${e.message}")
            return ERROR_GET_CONTACT_REQUEST_UNKNOWN
        }
        return ERROR_GET_CONTACT_REQUEST_UNKNOWN
    }

    /**
     * Deletes all pending and sent rows of the event first, so the server's two arrays replace the
     * local ones. A reply with neither array leaves the event with no pending or sent rows. Both
     * arrays get the event id and their own status as defaults, and the id and registrantid names
     * are passed on to JsonStore.importRows. Returns the SUCCESS code once it has run.
     */
    private fun syncContactRequests(jData: JSONObject, eventId: String): String {
        setContactsStatus(eventId, STATUS_PENDING)
        setContactsStatus(eventId, STATUS_SENT)
        val requestsArray = jData.optJSONArray("requests")
        if (requestsArray != null && requestsArray.length() > 0) {
            val contacts = ContentValues()
            contacts.put("eventid", eventId)
            contacts.put("status", STATUS_PENDING)
            JsonStore.importRows("contacts", requestsArray, contacts, "id", "registrantid")
        }

        val sentArray = jData.optJSONArray("sent")
        if (sentArray != null && sentArray.length() > 0) {
            val contacts = ContentValues()
            contacts.put("eventid", eventId)
            contacts.put("status", STATUS_SENT)
            JsonStore.importRows("contacts", sentArray, contacts, "id", "registrantid")
        }

        val jInterests = jData.optJSONArray("interests")
        if (jInterests != null && jInterests.length() > 0) {
            JsonStore.importRows("interests", jInterests)
        }

        val jMoods = jData.optJSONArray("moods")
        if (jMoods != null && jMoods.length() > 0) {
            JsonStore.importRows("mood", jMoods)
        }
        return ERROR_GET_CONTACT_REQUEST_SUCCESS
    }

    /**
     * Posts the pending count and the sent list from the database, not from the task result. The
     * sent list is keyed by the shared sortOrder and ordered by the column that
     * getConnectedContacts derives from it.
     */
    private fun dispatchContactRequests() {
        val eventId = Event.getInstance().id ?: return
        val callback = resultCallback.get() ?: return
        if (callback is ContactResultCallback) {
            // Counts by contacts.eventid, so pending rows count only when they were stored with an
            // eventid, as syncContactRequests stores them.
            val unreadCount = DatabaseHelper.countMatching("contacts".toString(), "eventid=? AND status=?".toString(), arrayOf(eventId, STATUS_PENDING))
            callback.pendingCountLiveData?.postValue(unreadCount)
            val connContacts = HashMap<String, Any>()
            connContacts[sortOrder] = getConnectedContacts(eventId, STATUS_SENT) as ArrayList<DbRow>
            callback.sentLiveData?.postValue(connContacts)
        }
    }

    private fun getTimezone(): String = TimezoneUtils.timezone

    /**
     * Returns the latitude saved by saveLocation as a string. Gives "0" when none was saved or the
     * preferences are unavailable, and sendRequestRemote sends the value as lat.
     */
    private fun getLatitudePreference(): String {
        val prefs = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE") ?: return "0"
        return prefs.getString("NETWORKING_PREFERENCE_LAT", "0")!!
    }

    /**
     * Longitude counterpart of getLatitudePreference, with the same "0" fallback; it is sent as
     * lng.
     */
    private fun getLongitudePreference(): String {
        val prefs = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE") ?: return "0"
        return prefs.getString("NETWORKING_PREFERENCE_LONG", "0")!!
    }

    /**
     * Sets the status of the contact's local row, and inserts a row holding only id and status
     * when the update changes nothing. Such an inserted row has no eventid. Counts filtered on
     * contacts.eventid, such as getPendingCount and hasConnectedContacts, therefore leave it out,
     * while queryContactsByStatus, which filters on registrant.eventid, lists it.
     */
    private fun saveRequestStatus(
        errorMsg: String,
        contact: DbRow,
        status: String
    ): Result {
        val contentValues = ContentValues()
        contentValues.put("status", status)
        val rowUpdated = DatabaseHelper.updateWhereArgs("contacts", contentValues, "id=?", arrayOf(contact.get("id")))
        if (rowUpdated <= 0) {
            contentValues.put("id", contact.get("id"))
            DatabaseHelper.insertRow("contacts", contentValues)
        }
        return Result(errorMsg, contact)
    }

    /**
     * Always returns a Result that pairs the code with the contact. Only a 200 reply whose data
     * contains registrantid records the contact as sent. The lat and lng sent are "0" when no
     * location was saved.
     */
    private fun sendRequestRemote(contact: DbRow): Result {
        val eventId = Event.getInstance().id ?: return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
        if (!contact.has("id")) return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)

        if (!NetworkUtils.isOnline(context)) {
            return Result(ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE, contact)
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("lat", getLatitudePreference()))
        params.add(BasicNameValuePair("lng", getLongitudePreference()))
        params.add(BasicNameValuePair("timezone", getTimezone()))
        params.add(BasicNameValuePair("registrantid", contact.get("id")))
        val response = ApiClient.request("POST", "networking/1.0/contactrequest/send", params, context)
        AppConfig2.Dev.log("Networking", "Sent Request Response : $response")
        if (StringUtils.isEmpty(response)) return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
        try {
            val jResponse = JSONObject(response)
            // A 200 reply alone is not enough: data must carry registrantid before anything is
            // stored locally.
            if ("200" == jResponse.optString("status", "")) {
                val jData = jResponse.optJSONObject("data")
                return if (jData == null || !jData.has("registrantid")) {
                    Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
                } else {
                    saveRequestStatus(ERROR_SENT_REQUEST_SUCCESS, contact, STATUS_SENT)
                }
            }
            return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Sent Request : ${e.message}")
            return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
        }
    }

    /**
     * Each id becomes an indexed parameter: ["A1","B2"] adds badgeids[0]=A1 and badgeids[1]=B2,
     * and an empty list adds none. The reply goes through the same storage as event discovery but
     * is tagged BADGE. A 500 reply gets no separate code here.
     */
    private fun discoverForBadges(badgeIds: List<String>): Any {
        val eventId = Event.getInstance().id ?: return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN

        if (!NetworkUtils.isOnline(context)) {
            return ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE
        }

        val showInterests = getShowInterestsSetting(eventId)
        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("showinterests", showInterests.toString()))
        badgeIds.forEachIndexed { index, badgeId ->
            params.add(BasicNameValuePair("badgeids[$index]", badgeId))
        }
        val response = ApiClient.request("POST", "networking/1.0/contact/discover", params, context)
        AppConfig2.Dev.log("Networking", "Discover For Badge Response : $response")
        try {
            if (StringUtils.isEmpty(response)) return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val jData = jResponse.optJSONObject("data") ?: return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN
                return discoverContactsForEvent(jData, eventId, BADGE_TYPE_BADGE)
            }
            return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Discover For Badge : ${e.message}")
            return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN
        }
    }

    /**
     * A String is a code and goes to liveData. A list is posted to badgeLiveData as a map keyed by
     * the shared sortOrder, and its size goes to countLiveData. Other callback types receive
     * nothing.
     */
    private fun dispatchDiscoverForBadges(result: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is DiscoverCallback) {
            if (result is String) {
                callback.liveData?.postValue(result)
            } else if (result is List<*>) {
                val contacts = HashMap<String, Any>()
                contacts[sortOrder] = result
                callback.badgeLiveData?.postValue(contacts)
                callback.countLiveData.postValue(result.size)
            }
        }
    }

    /**
     * Lists the registrants in tmp_contacts for the event, leaving out the signed-in registrant,
     * with status, request id and interests taken from contacts and interests. EVENT drops the
     * temp status filter, so it returns every temp row of the event, badge rows included. Any
     * other status keeps only the temp rows with that status.
     */
    private fun queryContacts(eventId: String, status: String, sortField: String): List<DbRow> {
        val baseSql = "select registrant.id, registrant.firstname, registrant.name, registrant.imageurl, registrant.function, registrant.company, " +
                "(SELECT contacts.status FROM contacts JOIN tmp_contacts " +
                "ON (tmp_contacts.id = contacts.id AND registrant.id = contacts.id)) AS status, " +
                "(SELECT contacts.requestid FROM contacts JOIN tmp_contacts " +
                "ON (tmp_contacts.id = contacts.id AND registrant.id = contacts.id)) AS requestid, " +
                "(SELECT GROUP_CONCAT(name) FROM " +
                "(SELECT * FROM interests JOIN tmp_contacts ON " +
                "((tmp_contacts.id = interests.registrantid) AND (registrant.id = interests.registrantid) AND (interests.isdeleted = '0')))) AS interests from tmp_contacts " +
                "INNER JOIN registrant ON (tmp_contacts.id = registrant.id AND registrant.id != '${UserSession.getRegistrantId(context)}' AND "

        // Non-empty values come first, then '', then NULL, each group case-insensitive and
        // ascending. For example, company values Beta, NULL, '' and alpha sort as alpha, Beta, '',
        // NULL. sortField is written into the SQL as it is, so it must name a column that the
        // joined rows can resolve.
        val eventSql = baseSql + "registrant.eventid = '$eventId')" +
                " ORDER BY CASE WHEN $sortField IS NULL THEN 3 WHEN $sortField = '' THEN 2 ELSE 1 END, $sortField COLLATE NOCASE ASC"

        val standardSql = baseSql +
                "tmp_contacts.status = '$status' AND registrant.eventid = '$eventId')" +
                " ORDER BY CASE WHEN $sortField IS NULL THEN 3 WHEN $sortField = '' THEN 2 ELSE 1 END, $sortField COLLATE NOCASE ASC"

        val query = if (BADGE_TYPE_EVENT == status) eventSql else standardSql
        val rows = DatabaseHelper.rawQueryList(query)
        return rows
    }

    /**
     * Reads stored contacts with the given status, joined to the event's registrants. It adds
     * email, phone, every contact column, the registrant's note text and the interests. The
     * sortOrder parameter here is the SQL direction, "ASC", and it shadows the companion field of
     * the same name.
     */
    private fun queryContactsByStatus(eventId: String, status: String, sortField: String, sortOrder: String): List<DbRow> {
        val sql = "select registrant.id, registrant.firstname, registrant.name, registrant.imageurl, registrant.function, registrant.company, " +
                "registrant.email, registrant.phonenr, contacts.*, " +
                "(SELECT note.text FROM note JOIN contacts ON (note.type = 'registrants' AND contacts.id = note.typeid AND registrant.id = note.typeid)) AS note, " +
                "(SELECT GROUP_CONCAT(name) FROM " +
                "(SELECT * FROM interests JOIN contacts ON " +
                "(contacts.id = interests.registrantid AND registrant.id = interests.registrantid AND interests.isdeleted = '0'))) AS interests from contacts " +
                "INNER JOIN registrant ON (contacts.id = registrant.id AND contacts.status = '$status' AND " +
                "registrant.eventid = '$eventId') " +
                "ORDER BY CASE WHEN $sortField IS NULL THEN 3 " +
                "WHEN $sortField = '' THEN 2 ELSE 1 END, $sortField COLLATE NOCASE $sortOrder"
        val rows = DatabaseHelper.rawQueryList(sql)
        return rows
    }

    /**
     * Every caller in this class goes through this ascending variant.
     */
    private fun queryContactsSorted(eventId: String, status: String, sortField: String): List<DbRow> {
        return queryContactsByStatus(eventId, status, sortField, "ASC")
    }

    /**
     * Used only for discovery lists. It has no dateconnected case, so SORT_MOST_RECENT and
     * SORT_DEFAULT both sort by firstname here, while getConnectedContacts sorts them by
     * dateconnected.
     */
    private fun contactsSortColumn(): String {
        return when (sortOrder) {
            SORT_FIRST_NAME -> "firstname"
            SORT_LAST_NAME -> "name"
            SORT_COMPANY -> "company"
            else -> "firstname"
        }
    }

    /**
     * Builds one operation batch per contact and hands each batch to the callback; nothing is
     * written to the address book here.
     */
    private fun addContactsToAddressBook(
        callback: ContactResultCallback,
        list: List<DbRow>
    ) {
        for (contact in list) {
            addContactToAddressBook(callback, contact)
        }
    }

    /**
     * Needs the contact's id and a 200 reply whose data is exactly "OK"; only then is the local
     * row deleted and a Result returned. Every other outcome, a parse error included, gives a code
     * String and keeps the row.
     */
    private fun deleteContactRemote(contact: DbRow): Any? {
        val eventId = Event.getInstance().id ?: return ERROR_CONTACT_DELETE_UNKNOWN
        if (!contact.has("id")) return ERROR_CONTACT_DELETE_UNKNOWN

        if (!NetworkUtils.isOnline(context)) {
            return ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("registrantid", contact.get("id")))
        val response = ApiClient.request("POST", "networking/1.0/contact/delete", params, context)
        AppConfig2.Dev.log("Networking", "Delete Contact Response : $response")
        if (StringUtils.isEmpty(response)) return ERROR_CONTACT_DELETE_UNKNOWN
        try {
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val data = jResponse.optString("data", "")
                if (StringUtils.isEmpty(data)) return ERROR_CONTACT_DELETE_UNKNOWN
                if ("OK" == data) {
                    return deleteContactAndResult(ERROR_CONTACT_DELETE_SUCCESS, contact)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Delete Contact : ${e.message}")
        }
        return ERROR_CONTACT_DELETE_UNKNOWN
    }

    /**
     * Same checks and outcome as deleteContactRemote, but it calls the cancel endpoint with GET.
     * On "OK" the local contact row is deleted, so the request leaves the sent list.
     */
    private fun cancelRequestRemote(contact: DbRow): Any {
        val eventId = Event.getInstance().id ?: return ERROR_CANCEL_REQUEST_UNKNOWN
        if (!contact.has("id")) return ERROR_CANCEL_REQUEST_UNKNOWN

        if (!NetworkUtils.isOnline(context)) {
            return ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("registrantid", contact.get("id")))
        val response = ApiClient.request("GET", "networking/1.0/contactrequest/cancel", params, context)
        AppConfig2.Dev.log("Networking", "Cancel Request Response : $response")
        if (StringUtils.isEmpty(response)) return ERROR_CANCEL_REQUEST_UNKNOWN
        try {
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val data = jResponse.optString("data", "")
                if (StringUtils.isEmpty(data)) return ERROR_CANCEL_REQUEST_UNKNOWN
                if ("OK" == data) {
                    return deleteContactAndResult(ERROR_CANCEL_REQUEST_SUCCESS, contact)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Cancel Request : ${e.message}")
        }
        return ERROR_CANCEL_REQUEST_UNKNOWN
    }

    /**
     * Keyed by the contact's requestid, not its id, and a contact without one is rejected before
     * any network call. On "OK" the local row becomes connected, which moves it from the pending
     * list to the connected list. Every path returns a Result.
     */
    private fun acceptRequestRemote(contact: DbRow): Result {
        val eventId = Event.getInstance().id ?: return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
        if (!contact.has("requestid")) return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)

        if (!NetworkUtils.isOnline(context)) {
            return Result(ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE, contact)
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("requestid", contact.get("requestid")))
        val response = ApiClient.request("POST", "networking/1.0/contactrequest/accept", params, context)
        AppConfig2.Dev.log("Networking", "Accept Request Response : $response")
        if (StringUtils.isEmpty(response)) return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
        try {
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val data = jResponse.optString("data", "")
                if (StringUtils.isEmpty(data)) return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
                if ("OK" == data) {
                    return saveRequestStatus(ERROR_ACCEPT_REQUEST_SUCCESS, contact, STATUS_CONNECTED)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Accept Request : ${e.message}")
        }
        return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
    }

    /**
     * Keyed by requestid like accept. On "OK" the status is set to "", which keeps the row but
     * leaves it out of the pending, sent and connected lists. Success is a Result and failures are
     * Strings; dispatchDenyRequest posts either one.
     */
    private fun denyRequestRemote(contact: DbRow): Any {
        val eventId = Event.getInstance().id ?: return ERROR_DENY_REQUEST_UNKNOWN
        if (!contact.has("requestid")) return ERROR_DENY_REQUEST_UNKNOWN

        if (!NetworkUtils.isOnline(context)) {
            return ERROR_DENY_REQUEST_INTERNET_UNAVAILABLE
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("requestid", contact.get("requestid")))
        val response = ApiClient.request("POST", "networking/1.0/contactrequest/deny", params, context)
        AppConfig2.Dev.log("Networking", "Deny Request Response : $response")
        if (StringUtils.isEmpty(response)) return ERROR_DENY_REQUEST_UNKNOWN
        try {
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val data = jResponse.optString("data", "")
                if (StringUtils.isEmpty(data)) return ERROR_DENY_REQUEST_UNKNOWN
                if ("OK" == data) {
                    return saveRequestStatus(ERROR_DENY_REQUEST_SUCCESS, contact, "")
                }
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Deny Request : ${e.message}")
        }
        return ERROR_DENY_REQUEST_UNKNOWN
    }

    /**
     * Refreshes connected contacts from the server and returns the local connected list in the
     * current sort. Offline, an empty reply, a non-200 status or missing data all fall back to the
     * stored list. Only an exception during parsing or storage returns an empty list.
     */
    private fun fetchContacts(): List<DbRow> {
        val eventId = Event.getInstance().id ?: return emptyList()
        if (!NetworkUtils.isOnline(context)) {
            return getConnectedContacts(eventId, STATUS_CONNECTED)
        }

        val showInterests = getShowInterestsSetting(eventId)
        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("showinterests", showInterests.toString()))
        val response = ApiClient.request("GET", "networking/1.0/contact/get", params, context)
        AppConfig2.Dev.log("Networking", "Contact Get Response : $response")
        if (StringUtils.isEmpty(response)) {
            return getConnectedContacts(eventId, STATUS_CONNECTED)
        }
        try {
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val jData = jResponse.optJSONObject("data") ?: return getConnectedContacts(eventId, STATUS_CONNECTED)
                return loadConnectedContacts(jData, eventId)
            }
            return getConnectedContacts(eventId, STATUS_CONNECTED)
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Contact Get : ${e.message}")
        }
        return emptyList()
    }

    /**
     * TASK_DISCOVER_CONTACT_FOR_EVENT is started from two places with different callback types. A
     * ContactResultCallback gets the raw list on discoverLiveData, and a DiscoverCallback gets it
     * wrapped in a map keyed by sortOrder on eventLiveData. For both types, String codes go to
     * liveData.
     */
    private fun dispatchDiscoverCallback(callbackParam: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactResultCallback) {
            if (callbackParam is String) {
                callback.liveData?.postValue(callbackParam)
            } else if (callbackParam is List<*>) {
                callback.discoverLiveData?.postValue(callbackParam as List<DbRow>)
            }
        } else if (callback is DiscoverCallback) {
            if (callbackParam is String) {
                callback.liveData?.postValue(callbackParam)
            } else if (callbackParam is List<*>) {
                val contacts = HashMap<String, Any>()
                contacts[sortOrder] = callbackParam
                callback.eventLiveData?.postValue(contacts)
            }
        }
    }

    /**
     * Only a DiscoverCallback, the type that sendRequest stores, receives the Result or the code.
     */
    private fun dispatchSentRequest(result: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is DiscoverCallback) callback.liveData.postValue(result)
    }

    /**
     * The isInitialized check matters because denyRequest starts the task without setting
     * resultCallback. Reading an unset lateinit would throw. If another method has set the
     * callback, the result goes there when that callback is a PendingContactsCallback.
     */
    private fun dispatchDenyRequest(obj: Any?) {
        if (this::resultCallback.isInitialized) {
            val callback = resultCallback.get() ?: return
            if (callback is PendingContactsCallback) {
                callback.liveData.postValue(obj)
            }
        }
    }

    /**
     * Looks up the note with type "registrants" whose typeid is the contact id. Returns "" when
     * there is none, so every CSV row still has its note column.
     */
    private fun getNoteText(contactId: String): String {
        val whereArgs = arrayOf("registrants", contactId)
        val notes = DatabaseHelper.queryFirstMatching("note", "type =? AND typeid =?", whereArgs)
        return notes.getOrDefault("text", "")
    }

    /**
     * Runs the query synchronously on the calling thread. Wraps the first matching row, or an
     * empty DbRow when none matches.
     */
    fun getRegistrantLiveData(eventId: String, registrantId: String): LiveData<DbRow> {
        val query = "select * from registrant where (registrant.id == '$registrantId' AND registrant.eventid == '$eventId')"
        var row = DbRow()
        val items = DatabaseHelper.rawQueryList(query)
        if (items.size > 0) {
            row = items[0]
        }
        return DbRow.toLiveData(row)
    }

    /**
     * Receives searchBadge's code or Result, and posts it only to a ContactExchangeCallback.
     */
    private fun dispatchBadgeId(result: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactExchangeCallback) callback.liveData.postValue(result)
    }

    /**
     * Results that are not an ArrayList post nothing. That includes the emptyList() that
     * fetchContacts returns for a missing event or an exception.
     */
    private fun dispatchContactGet(result: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactResultCallback && result is ArrayList<*>) {
            val contacts = HashMap<String, Any?>()
            contacts[sortOrder] = result
            callback.contactLiveData?.postValue(contacts)
        }
    }

    /**
     * Reports through notifyStatus and not through LiveData. onTaskResult casts the result to
     * String, and updateDiscoverableRemote always returns one.
     */
    private fun dispatchUpdateDiscoverable(result: String) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactGetCallback) {
            callback.notifyStatus(result)
        }
    }

    /**
     * The value is either a code String or a Result carrying the total count from
     * uploadContactExchangeData.
     */
    private fun dispatchUploadExchangeData(result: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactExchangeCallback) {
            callback.liveData.postValue(result)
        }
    }

    /**
     * Only String codes are forwarded. downloadRegistrantsNow always returns one, so a null from a
     * failed task posts nothing.
     */
    private fun dispatchDownloadRegistrant(msg: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactResultCallback && msg is String) {
            callback.liveData?.postValue(msg)
        }
    }

    /**
     * Receives the results of TASK_CANCEL_REQUEST, which cancelRequest starts.
     */
    private fun dispatchCancelResult(msg: Any?) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactResultCallback) {
            callback.liveData.postValue(msg)
        }
    }

    /**
     * Serves both the discover screen and the pending screen. Like dispatchDenyRequest, it copes
     * with acceptRequest never having set a callback.
     */
    private fun dispatchAcceptResult(msg: Any?) {
        if (this::resultCallback.isInitialized) {
            val callback = resultCallback.get() ?: return
            if (callback is DiscoverCallback) {
                callback.liveData.postValue(msg)
            } else if (callback is PendingContactsCallback) {
                callback.liveData.postValue(msg)
            }
        }
    }

    /**
     * When a fetch is already running, the new callback is not stored, so the running fetch's
     * result goes to the earlier caller. In both cases sortOrder is reset to defaultSortOrder,
     * which getConnectedContacts last copied from sortOrder.
     */
    fun loadContacts(contactCb: ContactResultCallback) {
        if (BackgroundTaskUtil.isRunning(TASK_CONTACT_GET)) {
            AppConfig2.Dev.log("Networking", "Contact get already going on")
        } else {
            resultCallback = WeakReference(contactCb)
            BackgroundTaskUtil.start(this, TASK_CONTACT_GET, null)
        }
        sortOrder = defaultSortOrder
    }

    /**
     * Same running-task guard and sortOrder reset as loadContacts, for the request lists.
     */
    fun loadContactRequests(contactCb: ContactResultCallback) {
        if (BackgroundTaskUtil.isRunning(TASK_GET_CONTACT_REQUEST)) {
            AppConfig2.Dev.log("Networking", "Contact request get already going on")
        } else {
            resultCallback = WeakReference(contactCb)
            BackgroundTaskUtil.start(this, TASK_GET_CONTACT_REQUEST, null)
        }
        sortOrder = defaultSortOrder
    }

    /**
     * Calls ApiClient and waits for the reply on the calling thread. The local note row is deleted
     * only after a 200 status, so a failed or empty reply leaves the note in place.
     */
    fun removeNote(guid: String) {
        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("appid", AppConfig2.appId))
        params.add(BasicNameValuePair("guid", guid))
        val response = ApiClient.requestAction("removeNote", params, context)
        AppConfig2.Dev.log("Networking", "Response remove request : $response")
        try {
            if (!StringUtils.isEmpty(response)) {
                try {
                    if (JSONObject(response).optString("status") == "200") {
                        DatabaseHelper.deleteRows("note", "guid", guid)
                        AppConfig2.Dev.log("Networking", "Note  Removed from server")
                    } else {
                        AppConfig2.Dev.log("Networking", "Note not  Removed from server")
                    }
                } catch (e: Exception) {
                    AppConfig2.Dev.log("Networking", "Not not Added " + e.message)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Not not Removed : " + e.message)
        }
    }

    /**
     * Stores the callback that dispatchDenyRequest posts to; denyRequest skips this step.
     */
    fun denyRequestWithCallback(
        callback: ResponseCallback,
        contact: DbRow
    ) {
        resultCallback = WeakReference(callback)
        BackgroundTaskUtil.run(this, TASK_DENY_REQUEST, contact)
    }

    /**
     * The result goes to whatever callback is currently stored, and it is dropped unless that
     * callback is a PendingContactsCallback.
     */
    fun denyRequest(contact: DbRow) {
        BackgroundTaskUtil.run(this, TASK_DENY_REQUEST, contact)
    }

    /**
     * Stores the callback that dispatchAcceptResult posts to, either a DiscoverCallback or a
     * PendingContactsCallback.
     */
    fun acceptRequestWithCallback(
        callback: ResponseCallback,
        contact: DbRow
    ) {
        resultCallback = WeakReference(callback)
        BackgroundTaskUtil.run(this, TASK_ACCEPT_REQUEST, contact)
    }

    /**
     * Like denyRequest, this relies on the callback that is already stored, if any.
     */
    fun acceptRequest(contact: DbRow) {
        BackgroundTaskUtil.run(this, TASK_ACCEPT_REQUEST, contact)
    }

    /**
     * Runs the delete task and not the cancel task. The contact is removed through the
     * contact/delete endpoint, and dispatchDeleteContact posts the result.
     */
    fun cancelRequestAsync(
        callback: ContactResultCallback,
        contact: DbRow
    ) {
        resultCallback = WeakReference(callback)
        BackgroundTaskUtil.run(this, TASK_DELETE_CONTACT, contact)
    }

    /**
     * Queries on the calling thread and posts a single-entry map keyed SORT_MOST_RECENT. Rows are
     * ordered by dateconnected ascending, with empty and null dates last.
     */
    fun loadConnectedMostRecent(sortCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_MOST_RECENT] = queryContactsSorted(
            eventId, STATUS_CONNECTED, "dateconnected"
        ) as ArrayList<DbRow>
        sortCb.contactLiveData.postValue(contacts)
    }

    /**
     * Same query for sent rows, posted to sentLiveData instead of contactLiveData.
     */
    fun loadSentMostRecent(sortCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_MOST_RECENT] = queryContactsSorted(
            eventId, STATUS_SENT, "dateconnected"
        ) as ArrayList<DbRow>
        sortCb.sentLiveData.postValue(contacts)
    }

    /**
     * Reads tmp_contacts through queryContacts with EVENT, so badge-tagged temp rows are included
     * and the list is empty until a discovery has stored rows.
     */
    fun loadEventMostRecent(callback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_MOST_RECENT] = queryContacts(
            eventId,
            BADGE_TYPE_EVENT, "dateconnected"
        )
        callback.eventLiveData.postValue(contacts)
    }

    /**
     * The map key tells the receiver which ordering the rows are in, here SORT_FIRST_NAME with the
     * firstname column.
     */
    fun loadConnectedByFirstName(cb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_FIRST_NAME] = queryContactsSorted(
            eventId, STATUS_CONNECTED, "firstname"
        ) as ArrayList<DbRow>
        cb.contactLiveData.postValue(contacts)
    }

    /**
     * Sent-list counterpart of loadConnectedByFirstName.
     */
    fun loadSentByFirstName(cb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_FIRST_NAME] = queryContactsSorted(
            eventId, STATUS_SENT, "firstname"
        ) as ArrayList<DbRow>
        cb.sentLiveData.postValue(contacts)
    }

    /**
     * Event discovery list by firstname. It does not touch the shared sortOrder.
     */
    fun loadEventByFirstName(callback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_FIRST_NAME] = queryContacts(
            eventId,
            BADGE_TYPE_EVENT, "firstname"
        )
        callback.eventLiveData.postValue(contacts)
    }

    /**
     * "name" is the last-name column, matching what SORT_LAST_NAME maps to elsewhere.
     */
    fun loadEventByLastName(discoverCallback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_LAST_NAME] = queryContacts(
            eventId,
            BADGE_TYPE_EVENT, "name"
        )
        discoverCallback.eventLiveData.postValue(contacts)
    }

    /**
     * BADGE keeps only the temp rows stored by discoverForBadges, ordered by dateconnected.
     */
    fun loadBadgeMostRecent(discoverCallback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_MOST_RECENT] = queryContacts(
            eventId,
            BADGE_TYPE_BADGE, "dateconnected"
        )
        discoverCallback.badgeLiveData.postValue(contacts)
    }

    /**
     * Badge discovery list by firstname, posted to badgeLiveData.
     */
    fun loadBadgeByFirstName(discoverCallback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_FIRST_NAME] = queryContacts(
            eventId,
            BADGE_TYPE_BADGE, "firstname"
        )
        discoverCallback.badgeLiveData.postValue(contacts)
    }

    /**
     * Badge discovery list by the "name" column, keyed SORT_LAST_NAME.
     */
    fun loadBadgeByLastName(discoverCallback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_LAST_NAME] = queryContacts(
            eventId,
            BADGE_TYPE_BADGE, "name"
        )
        discoverCallback.badgeLiveData.postValue(contacts)
    }

    /**
     * Badge discovery list by company, with rows that have an empty or missing company last.
     */
    fun loadBadgeByCompany(discoverCallback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_COMPANY] = queryContacts(
            eventId,
            BADGE_TYPE_BADGE, "company"
        )
        discoverCallback.badgeLiveData.postValue(contacts)
    }

    /**
     * Connected list by last name, queried synchronously.
     */
    fun loadConnectedByLastName(sortCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_LAST_NAME] = queryContactsSorted(
            eventId, STATUS_CONNECTED, "name"
        ) as ArrayList<DbRow>
        sortCb.contactLiveData.postValue(contacts)
    }

    /**
     * Sent list by last name, posted to sentLiveData.
     */
    fun loadSentByLastName(sortCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_LAST_NAME] = queryContactsSorted(
            eventId, STATUS_SENT, "name"
        ) as ArrayList<DbRow>
        sortCb.sentLiveData.postValue(contacts)
    }

    /**
     * Connected list by company, posted to contactLiveData.
     */
    fun loadConnectedByCompany(sortCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_COMPANY] = queryContactsSorted(
            eventId, STATUS_CONNECTED, "company"
        ) as ArrayList<DbRow>
        sortCb.contactLiveData.postValue(contacts)
    }

    /**
     * Sent list by company.
     */
    fun loadSentByCompany(sortCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, ArrayList<DbRow>>()
        contacts[SORT_COMPANY] = queryContactsSorted(
            eventId, STATUS_SENT, "company"
        ) as ArrayList<DbRow>
        sortCb.sentLiveData.postValue(contacts)
    }

    /**
     * Event discovery list by company, posted to eventLiveData.
     */
    fun loadEventByCompany(discoverCallback: DiscoverCallback) {
        val eventId = Event.getInstance().id ?: return
        val contacts = HashMap<String, List<DbRow>>()
        contacts[SORT_COMPANY] = queryContacts(
            eventId,
            BADGE_TYPE_EVENT, "company"
        )
        discoverCallback.eventLiveData.postValue(contacts)
    }

    /**
     * Always uses last-name order, whatever the shared sortOrder holds, unlike the private
     * overload of the same name.
     */
    fun getConnectedContacts(): ArrayList<DbRow> {
        val eventId = Event.getInstance().id ?: return java.util.ArrayList<DbRow>(0)
        return queryContactsSorted(eventId, STATUS_CONNECTED, "name") as ArrayList<DbRow>
    }

    /**
     * Sent contacts sorted by last name.
     */
    fun getSentContacts(): ArrayList<DbRow> {
        val eventId = Event.getInstance().id ?: return java.util.ArrayList<DbRow>(0)
        return queryContactsSorted(eventId, STATUS_SENT, "name") as ArrayList<DbRow>
    }

    /**
     * Returns the badge discovery rows sorted by last name, or a new empty list without an event.
     */
    fun getBadgeContactsByName(): ArrayList<DbRow> {
        val eventId = Event.getInstance().id ?: return java.util.ArrayList<DbRow>(0)
        return queryContacts(eventId, BADGE_TYPE_BADGE, "name") as ArrayList<DbRow>
    }

    /**
     * Event discovery rows, which include badge-tagged temp rows, sorted by last name.
     */
    fun getEventContacts(): ArrayList<DbRow> {
        val eventId = Event.getInstance().id ?: return java.util.ArrayList<DbRow>(0)
        return queryContacts(eventId, BADGE_TYPE_EVENT, "name") as ArrayList<DbRow>
    }

    /**
     * The condition text and the event id are passed together to findFirst. type like
     * 'registrant%' matches notes typed "registrant" as well as "registrants".
     */
    fun getNoteByTypeId(typeid: String): DbRow {
        val whereClause = "typeid ='$typeid' AND type like 'registrant%'  AND eventid"
        return DatabaseHelper.findFirst("note", whereClause, Event.getInstance().id)
    }

    /**
     * Skipped while a download is running, and in that case the new callback is not stored.
     */
    fun downloadRegistrants(callBack: ContactResultCallback) {
        if (BackgroundTaskUtil.isRunning(TASK_DOWNLOAD_REGISTRANT)) {
            AppConfig2.Dev.log("Networking", "Download registrant already going on")
        } else {
            resultCallback = WeakReference(callBack)
            BackgroundTaskUtil.start(this, TASK_DOWNLOAD_REGISTRANT, null)
        }
    }

    /**
     * Counts by contacts.eventid, so it sees rows imported with an eventid default, such as those
     * from loadConnectedContacts.
     */
    fun hasConnectedContacts(): Boolean {
        val eventId = Event.getInstance().id ?: return false
        val count = DatabaseHelper.countMatching("contacts".toString(), "eventid=? AND status=?".toString(), arrayOf(eventId, STATUS_CONNECTED))
        return count > 0
    }

    /**
     * Serves any status despite its name; callers pass connected or sent. It maps sortOrder to a
     * column with dateconnected as the fallback: SORT_COMPANY gives company and SORT_DEFAULT gives
     * dateconnected. It also records sortOrder as defaultSortOrder.
     */
    private fun getConnectedContacts(eventId: String, status: String): List<DbRow> {
        val sortColumn = when (sortOrder) {
            SORT_FIRST_NAME -> "firstname"
            SORT_LAST_NAME -> "name"
            SORT_COMPANY -> "company"
            SORT_MOST_RECENT -> "dateconnected"
            else -> "dateconnected"
        }
        defaultSortOrder = sortOrder
        return queryContactsSorted(eventId, status, sortColumn)
    }

    /**
     * Same count as the one dispatchContactRequests posts, read synchronously.
     */
    fun getPendingCount(): Int {
        val eventId = Event.getInstance().id ?: return 0
        return DatabaseHelper.countMatching("contacts".toString(), "eventid=? AND status=?".toString(), arrayOf(eventId, STATUS_PENDING))
    }

    /**
     * Connected contacts in the current shared sort, read on the calling thread.
     */
    fun getContactsList(): List<DbRow> {
        val eventId = Event.getInstance().id ?: return emptyList()
        return getConnectedContacts(eventId, STATUS_CONNECTED)
    }

    /**
     * Queries and writes the file on the calling thread. Each row holds name, email, title,
     * company and note, which matches the NAME, EMAIL, TITLE, COMPANY, NOTE header that
     * writeCsvFile picks for (true, false). These flags must stay in step with toCsvRows.
     */
    fun exportContactsToEmail(contactCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        val file = writeCsvFile(toCsvRows(getConnectedContacts(eventId, STATUS_CONNECTED)), true, false)
        if (file == null) {
            contactCb.liveData.postValue(ERROR_EXPORT_TO_EMAIL)
        } else {
            contactCb.onFileExported(file)
        }
    }

    /**
     * Upsert keyed by guid. If any note has this guid, the row with this id is updated, so id and
     * guid must belong to the same note. Otherwise a new row is inserted with both. The event id
     * comes from the current event.
     */
    fun saveNoteLocally(
        id: String,
        title: String,
        text: String,
        type: String,
        typeId: String,
        userId: String,
        guId: String,
        moduleTypeId: String
    ) {
        val cv = ContentValues()
        cv.put("type", type)
        cv.put("typeid", typeId)
        cv.put("title", title)
        cv.put("text", text)
        cv.put("moduletypeid", moduleTypeId)
        cv.put("eventid", Event.getInstance().id)
        val guidRowCount: Int = DatabaseHelper.countWhere("note", "guid", guId)
        if (guidRowCount != 0) {
            DatabaseHelper.updateWhere("note", cv, "id='" + id + "'")
        } else {
            cv.put("id", id)
            cv.put("guid", guId)
            DatabaseHelper.insertRow("note", cv)
        }
    }

    /**
     * Waits for the request on the calling thread. Returns "success" only for a 200 status, and
     * "error" for an empty reply, any other status or a parse failure. Nothing is written locally
     * here.
     */
    fun addNoteRemote(
        id: String,
        title: String,
        text: String,
        type: String,
        typeId: String,
        userId: String,
        guId: String,
        moduleTypeId: String
    ): String {
        var status = "error"
        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("appid", AppConfig2.appId))
        params.add(BasicNameValuePair("objectid", typeId))
        params.add(BasicNameValuePair("object", type))
        params.add(BasicNameValuePair("title", title))
        params.add(BasicNameValuePair("message", text))
        params.add(BasicNameValuePair("guid", guId))
        params.add(BasicNameValuePair("userid", userId))
        val email = UserSession.getEmail(context)
        params.add(BasicNameValuePair("email", email))
        val eventId = Event.getInstance().id
        params.add(BasicNameValuePair("eventid", eventId))
        val response = ApiClient.requestAction("addNote", params, context)
        AppConfig2.Dev.log("Networking", "Response add request  : $response")
        if (StringUtils.isEmpty(response)) return "error"
        try {
            if (JSONObject(response).optString("status") == "200") {
                status = "success"
                AppConfig2.Dev.log("Note  Added to server", "")
            } else {
                AppConfig2.Dev.log("Note not  Added to server", "")
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Not not Added " + e.message)
        }
        return status
    }

    /**
     * Shares TASK_DISCOVER_CONTACT_FOR_EVENT with the DiscoverCallback overload. While either one
     * runs, the other is skipped and its callback is not stored.
     */
    fun discoverEventContacts(contactCb: ContactResultCallback) {
        if (BackgroundTaskUtil.isRunning(TASK_DISCOVER_CONTACT_FOR_EVENT)) {
            AppConfig2.Dev.log("Networking", "Discover Contact already going on")
        } else {
            resultCallback = WeakReference(contactCb)
            BackgroundTaskUtil.start(this, TASK_DISCOVER_CONTACT_FOR_EVENT, null)
        }
    }

    /**
     * Has no running check, so each call starts a task and replaces the stored callback.
     */
    fun sendRequest(invitationCb: DiscoverCallback, contact: DbRow) {
        resultCallback = WeakReference(invitationCb)
        BackgroundTaskUtil.run(this, TASK_SENT_REQUEST, contact)
    }

    /**
     * Goes through the cancel endpoint via TASK_CANCEL_REQUEST. cancelRequestAsync deletes the
     * contact instead.
     */
    fun cancelRequest(
        contactCb: ContactResultCallback,
        contact: DbRow
    ) {
        resultCallback = WeakReference(contactCb)
        BackgroundTaskUtil.start(this, TASK_CANCEL_REQUEST, contact)
    }

    /**
     * Same task as discoverEventContacts, but the result reaches a DiscoverCallback as a sorted
     * map on eventLiveData.
     */
    fun discoverContactsForEvent(contactCb: DiscoverCallback) {
        if (BackgroundTaskUtil.isRunning(TASK_DISCOVER_CONTACT_FOR_EVENT)) {
            AppConfig2.Dev.log("Networking", "Discover Contact already going on")
        } else {
            resultCallback = WeakReference(contactCb)
            BackgroundTaskUtil.start(this, TASK_DISCOVER_CONTACT_FOR_EVENT, null)
        }
    }

    /**
     * badgeIds travels as the task data, and doInBackground casts it back to List<String>.
     */
    fun discoverContactsForBadges(responseCallBack: DiscoverCallback, badgeIds: List<String>) {
        if (BackgroundTaskUtil.isRunning(TASK_DISCOVER_CONTACT_FOR_BADGES)) {
            AppConfig2.Dev.log("Networking", "Discover contact for badge is already going on")
        } else {
            resultCallback = WeakReference(responseCallBack)
            BackgroundTaskUtil.start(this, TASK_DISCOVER_CONTACT_FOR_BADGES, badgeIds)
        }
    }

    /**
     * The Boolean travels as the task data. The outcome comes back through notifyStatus on a
     * ContactGetCallback.
     */
    fun updateDiscoverable(callBack: ResponseCallback, discoverable: Boolean) {
        if (BackgroundTaskUtil.isRunning(TASK_UPDATE_DISCOVERABLE)) {
            AppConfig2.Dev.log("Networking", "Contact update discoverable already going on")
        } else {
            resultCallback = WeakReference(callBack)
            BackgroundTaskUtil.run(this, TASK_UPDATE_DISCOVERABLE, discoverable)
        }
    }

    /**
     * Builds batches from the connected list in the current shared sort.
     */
    fun addConnectedContactsToAddressBook(contactCb: ContactResultCallback) {
        val eventId = Event.getInstance().id ?: return
        addContactsToAddressBook(contactCb, getConnectedContacts(eventId, STATUS_CONNECTED))
    }

    /**
     * Returns at once; f runs on the executor's thread after any block submitted earlier has
     * finished.
     */
    fun searchBadgeOnThread(f: () -> Unit) {
        executor.execute(f)
    }

    /**
     * Gives BackgroundTaskUtil the application context held since construction.
     */
    override fun getContext(): Context? = context

    /**
     * Called with doInBackground's return value for the same taskId. Most branches drop a null
     * result. Get-requests, update-discoverable, both discover tasks, download and contact-get are
     * dispatched even when the result is null, and update-discoverable casts it to String.
     */
    override fun onTaskResult(
        taskId: String,
        result: Any?
    ) {
        when (taskId) {
            TASK_DENY_REQUEST -> if (result != null) {
                dispatchDenyRequest(result)
            }
            TASK_GET_BADGE_ID -> if (result != null) {
                dispatchBadgeId(result)
            }
            TASK_DELETE_CONTACT -> if (result != null) {
                dispatchDeleteContact(result)
            }
            TASK_GET_CONTACT_REQUEST -> dispatchContactRequests()
            TASK_CANCEL_REQUEST -> if (result != null) {
                dispatchCancelResult(result)
            }
            TASK_UPLOAD_CONTACT_EXCHANGE_DATA -> if (result != null) {
                dispatchUploadExchangeData(result)
            }
            TASK_ACCEPT_REQUEST -> if (result != null) {
                dispatchAcceptResult(result)
            }
            TASK_UPDATE_DISCOVERABLE -> dispatchUpdateDiscoverable(result as String)
            TASK_DISCOVER_CONTACT_FOR_EVENT -> dispatchDiscoverCallback(result)
            TASK_DOWNLOAD_REGISTRANT -> dispatchDownloadRegistrant(result)
            TASK_SENT_REQUEST -> if (result != null) {
                dispatchSentRequest(result)
            }
            TASK_DISCOVER_CONTACT_FOR_BADGES -> dispatchDiscoverForBadges(result)
            TASK_CONTACT_GET -> dispatchContactGet(result)
        }
    }

    /**
     * Each branch casts data to the type its starter passed: a DbRow for the request and delete
     * tasks, a Beacon, a Result, a Boolean or a badge id list. A mismatched type throws
     * ClassCastException. Unknown ids return null, and onTaskResult has no branch for them.
     */
    override fun doInBackground(
        taskId: String,
        data: Any?
    ): Any? {
        return when (taskId) {
            TASK_DENY_REQUEST -> denyRequestRemote(data as DbRow)
            TASK_GET_BADGE_ID -> searchBadge(data as Beacon)
            TASK_DELETE_CONTACT -> deleteContactRemote(data as DbRow)
            TASK_GET_CONTACT_REQUEST -> loadContactRequests()
            TASK_CANCEL_REQUEST -> cancelRequestRemote(data as DbRow)
            TASK_UPLOAD_CONTACT_EXCHANGE_DATA -> uploadContactExchangeData(data as Result)
            TASK_ACCEPT_REQUEST -> acceptRequestRemote(data as DbRow)
            TASK_UPDATE_DISCOVERABLE -> updateDiscoverableRemote(data as Boolean)
            TASK_DISCOVER_CONTACT_FOR_EVENT -> discoverForEvent()
            TASK_DOWNLOAD_REGISTRANT -> downloadRegistrantsNow()
            TASK_SENT_REQUEST -> sendRequestRemote(data as DbRow)
            TASK_DISCOVER_CONTACT_FOR_BADGES -> discoverForBadges(data as List<String>)
            TASK_CONTACT_GET -> fetchContacts()
            else -> null
        }
    }

    /**
     * Whichever task failed, a ContactResultCallback gets ERROR_UNKNOWN and other callback types
     * get nothing.
     */
    override fun onBackgroundTaskFailed(
        taskId: String,
        error: Any?
    ) {
        val callback = resultCallback.get() ?: return
        if (callback is ContactResultCallback) {
            callback.liveData?.postValue(ERROR_UNKNOWN)
        }
    }

    fun onBackgroundTaskCancelled(taskId: String) {}

    /**
     * Synchronous. Posts an empty list when there is no event or its id is empty; otherwise it
     * posts the pending rows ordered by dateconnected ascending.
     */
    fun loadPendingContacts(callBack: PendingContactsCallback) {
        val pendingContacts = ArrayList<DbRow>()
        val event = Event.getInstance()

        // get the eventId from active event object
        val eventId = event.id
        if (eventId == null || eventId.isEmpty()) {
            callBack.pendingLiveData.postValue(pendingContacts)
            return
        }
        callBack.pendingLiveData.postValue(
            queryContactsSorted(eventId, STATUS_PENDING, "dateconnected") as ArrayList<DbRow>
        )
    }

    /**
     * Downloads the registrant for an event form the network.
     */
    private fun downloadRegistrantsNow(): String {
        // Online, success needs at least one registrant stored for the event after the download.
        // It then also refreshes connected contacts through fetchContacts and discards the
        // returned list. Offline, registrants stored earlier count as success.
        val eventId = Event.getInstance().id ?: return ERROR_DOWNLOAD_REGISTRANT_UNKNOWN
        if (NetworkUtils.isOnline(context)) {
            val registrantRequest = RegistrantDownloadRequest(context, eventId)
            registrantRequest.download()
            // Success is judged by what is stored after the download, so rows from an earlier
            // download also count.
            if (DatabaseHelper.countWhere("registrant", "eventid", eventId) > 0) {
                fetchContacts()
                return DOWNLOAD_REGISTRANT_SUCCESS
            }
        } else {
            if (DatabaseHelper.countWhere("registrant", "eventid", eventId) > 0) {
                return DOWNLOAD_REGISTRANT_SUCCESS
            }
            return ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE
        }
        return ERROR_DOWNLOAD_REGISTRANT_UNKNOWN
    }

    /**
     * Deletes the contacts of an event that have the given status.
     */
    private fun setContactsStatus(eventId: String, status: String) {
        DatabaseHelper.deleteWhere("contacts", "eventid=? AND status=?", arrayOf(eventId, status))
    }

    /**
     * The column order must match writeCsvFile's header for the same flags. The name joins first
     * and last name with a space, so "Ana" and "Ruiz" give "Ana Ruiz". A registrant without an id
     * gives an empty array in place of a row.
     */
    private fun toCsvRow(
        registrant: DbRow,
        includeEmail: Boolean,
        includePhone: Boolean
    ): Array<String> {
        // check if we have ID
        val id = registrant["id"] ?: return emptyArray()

        val name = arrayOf(registrant.getOrDefault("firstname", ""), registrant.getOrDefault("name", "")).filterNotNull().joinToString(" ")
        val email = registrant.getOrDefault("email", "")
        val phone = registrant.getOrDefault("phonenr", "")
        val title = registrant.getOrDefault("function", "")
        val companyName = registrant.getOrDefault("company", "")
        // One note query per row, keyed by the registrant id.
        val note = getNoteText(id)

        return buildList {
            add(name)
            if (includeEmail) add(email)
            if (includePhone) add(phone)
            add(title)
            add(companyName)
            add(note)
        }.toTypedArray()
    }

    /**
     * Fixed to email on and phone off, the same pair that exportContactsToEmail passes to
     * writeCsvFile.
     */
    private fun toCsvRows(registrants: List<DbRow>): List<Array<String>> {
        return registrants.map { registrant -> toCsvRow(registrant, true, false) }
    }

    /**
     * Writes the rows to ContactsExport.csv on app-specific external storage, prefixed with a UTF-8 BOM.
     * Returns null when writing fails.
     */
    private fun writeCsvFile(rows: List<Array<String>>, includeEmail: Boolean, includePhone: Boolean): File? {
        // Uses a fixed file name, so each export overwrites the previous one.
        val csvFile = File(context.getExternalFilesDir(null), "ContactsExport.csv")
        var csvWrite: CSVWriter? = null
        try {
            val streamWriter = FileOutputStream(csvFile)
            streamWriter.write(0xEF)
            streamWriter.write(0xBB)
            streamWriter.write(0xBF)
            csvWrite = CSVWriter(OutputStreamWriter(streamWriter))

            // Header width follows the flags: (true, false) gives 5 columns and (false, false)
            // gives 4.
            val headers = when {
                includeEmail && includePhone -> arrayOf("NAME", "EMAIL", "PHONE", "TITLE", "COMPANY", "NOTE")
                includeEmail -> arrayOf("NAME", "EMAIL", "TITLE", "COMPANY", "NOTE")
                includePhone -> arrayOf("NAME", "PHONE", "TITLE", "COMPANY", "NOTE")
                else -> arrayOf("NAME", "TITLE", "COMPANY", "NOTE")
            }
            csvWrite.writeNext(headers)

            for (row in rows) csvWrite.writeNext(row)

            // Returning inside try still runs finally, so the writer is closed before the caller
            // gets the file.
            return csvFile
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "exportContactsToEmail error: ${e.message}")
            return null
        } finally {
            // Closing the CSVWriter also closes the wrapped OutputStreamWriter and
            // FileOutputStream.
            csvWrite?.close()
        }
    }

    /**
     * Builds, but does not apply, one ContentProviderOperation batch: a raw contact with no
     * account, then name, work email and organization data rows. Each data row uses
     * withValueBackReference(..., 0), which fills RAW_CONTACT_ID with the id from operation 0. The
     * raw contact insert must therefore stay first in the list.
     */
    private fun addContactToAddressBook(callback: ContactResultCallback, contact: DbRow) {
        val operations = java.util.ArrayList<ContentProviderOperation>()
        operations.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build()
        )

        // add full name
        val fullName = arrayOf(contact.getOrDefault("firstname", ""), contact.getOrDefault("name", ""))
            .filterNotNull().joinToString(" ")

        operations.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                ).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName)
                .build()
        )

        // add email address
        val email: String? = contact.getOrDefault("email", "")
        // The email row is added only for a non-null value, and it is typed as a work address.
        if (email != null) {
            operations.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    )
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .withValue(
                        ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK
                    ).build()
            )
        }

        // add company details
        if (contact.getOrDefault("company", "") != null || contact.getOrDefault("function", "") != null) {
            // A single organization row carries both company and title. TYPE_WORK is set by
            // whichever of the two is present.
            var builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0
                )
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                )
            val companyName: String? = contact.getOrDefault("company", "")
            if (companyName != null) {
                builder = builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, companyName)
                    .withValue(
                        ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                    )
            }
            val companyTitle: String? = contact.getOrDefault("function", "")
            operations.add(
                (if (companyTitle != null) {
                    builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, companyTitle)
                        .withValue(
                            ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                        )
                } else {
                    builder
                }).build()
            )
        }
        // Handed over as one list, so the back references keep pointing at the raw contact inside
        // the same batch.
        callback.addToAddressBook(operations)
    }

    /**
     * exchangeData.message is sent as badgeId, and exchangeData.data must be a list, sent as
     * badgeIds[0], badgeIds[1] and so on. An external id is required in the session. results.total
     * above zero gives a Result holding that total. Zero or less gives the GET_BADGE_ID no-data
     * code, and a reply without results.total gives UNKNOWN.
     */
    private fun uploadContactExchangeData(exchangeData: Result): Any {
        val eventId = Event.getInstance().id ?: return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        if (UserSession.getExternalId(context) == null) {
            AppConfig2.Dev.log("Networking", "External Id not found")
            return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        }
        if (!NetworkUtils.isOnline(context)) {
            return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_INTERNET_UNAVAILABLE
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("badgeId", exchangeData.message))
        val badgeIds = exchangeData.data as List<String>
        badgeIds.forEachIndexed { index, badgeId ->
            params.add(BasicNameValuePair("badgeIds[$index]", badgeId))
        }
        val response = ApiClient.request("POST", "loopd/relationships/upload", params, context)
        AppConfig2.Dev.log("Networking", "Upload contact exchange data : $response")
        if (StringUtils.isEmpty(response)) return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        try {
            val jResponse = JSONObject(response)
            if (jResponse.has("results") && jResponse.getJSONObject("results").has("total")) {
                val total = jResponse.getJSONObject("results").getInt("total")
                if (total <= 0) return ERROR_GET_BADGE_ID_NO_DATA_FOUND
                return Result(ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_SUCCESS, total)
            }
            return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Upload contact exchange data : ${e.message}")
            return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        }
    }

    /**
     * Takes the first entry of results.data that has a non-empty badgeId and compares it with
     * beacon.b(). A mismatch, or no such entry, gives UNKNOWN_BADGE, and an empty data array gives
     * UNKNOWN. On a match, beacon.d() being false gives NO_DATA_FOUND, and true gives a Result
     * carrying the beacon. The external id goes into the request path.
     */
    private fun searchBadge(beacon: Beacon): Any {
        val eventId = Event.getInstance().id ?: return ERROR_GET_BADGE_ID_UNKNOWN
        val externalId = UserSession.getExternalId(context)
        if (externalId == null) {
            AppConfig2.Dev.log("Networking", "External Id not found")
            return ERROR_GET_BADGE_ID_UNKNOWN
        }
        if (!NetworkUtils.isOnline(context)) {
            return ERROR_GET_BADGE_ID_INTERNET_UNAVAILABLE
        }

        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        val response = ApiClient.request("POST", "loopd/badges/search/$externalId", params, context)
        AppConfig2.Dev.log("Networking", "Badge Search Response : $response")
        if (StringUtils.isEmpty(response)) return ERROR_GET_BADGE_ID_UNKNOWN
        try {
            val jResponse = JSONObject(response)
            if (!jResponse.has("results")) return ERROR_GET_BADGE_ID_UNKNOWN
            var badgeId = ""
            val badges = jResponse.optJSONObject("results").optJSONArray("data")
            if (badges == null || badges.length() <= 0) return ERROR_GET_BADGE_ID_UNKNOWN
            for (i in 0 until badges.length()) {
                val badge = badges.getJSONObject(i)
                if (badge.has("badgeId") && !StringUtils.isEmpty(badge.optString("badgeId"))) {
                    badgeId = badge.getString("badgeId")
                    break
                }
            }
            if (!StringUtils.isEmpty(badgeId) && badgeId == beacon.b()) {
                if (!beacon.d()) {
                    return ERROR_GET_BADGE_ID_NO_DATA_FOUND
                }
                return Result(ERROR_GET_BADGE_ID_SUCCESS_START_CONTACT_EXCHANGE_DATA, beacon)
            }
            return ERROR_GET_BADGE_ID_UNKNOWN_BADGE
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Badge Search : ${e.message}")
            return ERROR_GET_BADGE_ID_UNKNOWN
        }
    }

    /**
     * The registrant comes from the session through the application instance, not this.context.
     * discoverable is sent as 1 or 0. Only a 200 reply whose data is "OK" goes on to update the
     * local row, and that step's code is returned.
     */
    private fun updateDiscoverableRemote(discoverable: Boolean): String {
        val eventId = Event.getInstance().id ?: return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
        val registrant = UserSession.getRegistrant(TCApplication.getInstance().applicationContext)
        if (!registrant.has("id")) {
            return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
        }
        if (!NetworkUtils.isOnline(context)) {
            return ERROR_UPDATE_DISCOVERABLE_INTERNET_UNAVAILABLE
        }
        val params = ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        val isDiscoverable = if (discoverable) 1 else 0
        params.add(BasicNameValuePair("discoverable", isDiscoverable.toString()))
        val response =
            ApiClient.request("POST", "networking/1.0/registrant/updatediscoverable", params, context)
        AppConfig2.Dev.log("Networking", "Update Discoverable Response : $response")
        if (StringUtils.isEmpty(response)) {
            return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
        }
        try {
            val jResponse = JSONObject(response)
            if ("200" == jResponse.optString("status", "")) {
                val data = jResponse.optString("data", "")
                if (StringUtils.isEmpty(data)) {
                    return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
                }
                if ("OK" == data) {
                    return updateDiscoverableRecord(registrant, discoverable)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Dev.log("Networking", "Error while Update Discoverable : ${e.message}")
        }
        return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
    }

    /**
     * Stores the coordinates as decimal strings, for example 48.85 becomes "48.85", which
     * sendRequestRemote sends as lat and lng. The two values are written by two separate
     * synchronous commits.
     */
    fun saveLocation(location: Location) {
        val preferences = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE")
        if (null != preferences) {
            preferences.edit().putString("NETWORKING_PREFERENCE_LAT", location.latitude.toString()).commit()
            preferences.edit().putString("NETWORKING_PREFERENCE_LONG", location.longitude.toString()).commit()
        }
    }

    /**
     * Event-level setting only: true just for the exact string "1", with "0" as the default.
     */
    fun isDefaultDiscoverableEnabled(): Boolean {
        val eventId = Event.getInstance().id ?: return false
        val networkingSettings = DatabaseHelper.findFirst("networkingSettings", "eventid", eventId)
        return networkingSettings.getOrDefault("defaultdiscoverable", "0").equals("1")
    }

    /**
     * Like getNoteByTypeId, but also matched on guid. A null guid ends up in the condition as the
     * text null.
     */
    fun getNoteLiveData(typeid: String, guid: String?): LiveData<DbRow> {
        val param =
            "typeid ='" + typeid + "' AND type like 'registrant%' AND guid ='" + guid + "' AND eventid"
        return DbRow.toLiveData(DatabaseHelper.findFirst("note", param, Event.getInstance().id))
    }

    /**
     * Returns one row whose moods column holds the comma-joined names of the non-deleted moods,
     * for example "calm,open". GROUP_CONCAT over no rows gives NULL, so the row still exists with
     * a null value.
     */
    fun getMoodsForRegistrant(eventId: String, registrantId: String): DbRow {
        val sql =
            "SELECT GROUP_CONCAT(name)AS moods FROM (SELECT * FROM mood where registrantid ='" + registrantId + "'  AND isdeleted = '0' AND eventid='" + eventId + "') "
        val rows = DatabaseHelper.rawQueryList(sql)
        if (rows.size > 0) return rows[0]
        return DbRow()
    }

    /**
     * Interests counterpart of getMoodsForRegistrant, with the result in the interests column.
     */
    fun getInterestsForRegistrant(eventId: String, registrantId: String): DbRow {
        val sql =
            "SELECT GROUP_CONCAT(name)AS interests FROM (SELECT * FROM interests where registrantid ='" + registrantId + "' AND isdeleted = '0' AND eventid='" + eventId + "')"
        val rows = DatabaseHelper.rawQueryList(sql)
        if (rows.size > 0) return rows[0]
        return DbRow()
    }

    /**
     * Reads only the session registrant: "1" means discoverable, and any other value gives false.
     */
    fun isDiscoverable(context: Context): Boolean {
        val registrant = UserSession.getRegistrant(context)
        return registrant.getOrDefault("isdiscoverable", "0").equals("1")
    }

    /**
     * An explicit registrant value wins over the event default; for example, registrant "0" gives
     * false even when the event default is "1".
     */
    fun isDiscoverableByDefault(context: Context): Boolean {
        val eventId = Event.getInstance().id ?: return false
        val networkingSettings = DatabaseHelper.findFirst("networkingSettings", "eventid", eventId)
        // Read event-level default discoverable flag
        val defaultDiscoverable = networkingSettings.getOrDefault("defaultdiscoverable", "0")
        // Read the registrant record from user session
        val registrant = UserSession.getRegistrant(context)
        // Default to isdiscoverable flag in userSession, fallback to event-level default
        return registrant.getOrDefault("isdiscoverable", defaultDiscoverable).equals("1")
    }

    /**
     * Whether networking is opened for the first time (defaults to true).
     */
    fun isFirstLaunch(): Boolean {
        // Missing preferences give false, so the true default applies only when preferences exist.
        val preferences = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE")
        return null != preferences && preferences.getBoolean(
            "NETWORKING_PREFERENCE_FIRST_LAUNCH",
            true
        )
    }

    /**
     * Stores whether networking is opened for the first time.
     */
    fun setFirstLaunch(firstLaunch: Boolean) {
        // commit() writes synchronously; nothing is stored when preferences are unavailable.
        val preferences = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE")
        if (null != preferences) {
            preferences.edit().putBoolean("NETWORKING_PREFERENCE_FIRST_LAUNCH", firstLaunch)
                .commit()
        }
    }

    /**
     * Whether the user has Show Interest enabled (defaults to true).
     */
    fun isShowInterest(): Boolean {
        // Like isFirstLaunch, missing preferences give false.
        val preferences = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE")
        return null != preferences && preferences.getBoolean(
            "NETWORKING_PREFERENCE_SHOW_INTEREST",
            true
        )
    }

    /**
     * Changes only the user preference; canShowInterests also needs the event setting.
     */
    fun setShowInterest(showInterest: Boolean) {
        val preferences = PreferenceHelper.getPreferences(context, "NETWORKING_PREFERENCE")
        if (null != preferences) {
            preferences.edit().putBoolean("NETWORKING_PREFERENCE_SHOW_INTEREST", showInterest)
                .commit()
        }
    }

    /**
     * Check networking module are activated.
     */
    fun  isNetworkingEnabled(): Boolean {
        // Both FeatureFlags checks must pass.
        return FeatureFlags.isEnabled("35") && FeatureFlags.isAllowed("100")
    }

    /**
     * Three conditions must hold: the event's showchatondetail setting (default on), a
     * FeatureFlags check, and enablechat in the event's messagingsettings (default off).
     */
    fun isChatEnabledOnDetail(): Boolean {
        val eventId = Event.getInstance().id ?: return false
        val networkingSettings = DatabaseHelper.findFirst("networkingSettings", "eventid", eventId)
        val chatEnabledOnDetail = networkingSettings.getOrDefault("showchatondetail", "1").equals("1")
        return chatEnabledOnDetail && FeatureFlags.isEnabled("101") &&
                DatabaseHelper.findFirst("messagingsettings", "eventid", eventId).getOrDefault("enablechat", "0").equals("1")
    }

    /**
     * Default on: only a stored value other than "1" hides the email.
     */
    fun isEmailShownOnDetail(): Boolean {
        val eventId = Event.getInstance().id ?: return false
        val networkingSettings = DatabaseHelper.findFirst("networkingSettings", "eventid", eventId)
        return networkingSettings.getOrDefault("showemailondetail", "1").equals("1")
    }

    /**
     * Show interest options are enable as app network admin
     */
    fun isInterestsShown(): Boolean {
        // Same setting that getShowInterestsSetting sends to the server as showinterests.
        val eventId = Event.getInstance().id ?: return false
        val networkingSettings = DatabaseHelper.findFirst("networkingSettings", "eventid", eventId)
        return networkingSettings.getOrDefault("showinterests", "1").equals("1")
    }

    /**
     * Interests are shown only when enabled by the event settings and by the user.
     */
    fun canShowInterests(): Boolean {
        // For example, an event showinterests value of "0" hides interests even when the user's
        // preference is still on.
        return isInterestsShown() && isShowInterest()
    }

}
