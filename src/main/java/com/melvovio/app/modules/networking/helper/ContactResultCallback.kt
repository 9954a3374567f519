package com.melvovio.app.modules.networking.helper

import android.content.ContentProviderOperation
import androidx.lifecycle.MutableLiveData
import com.melvovio.app.utils.DbRow
import java.io.File

/**
 * Receives the contacts of the networking module: status keys, connected, sent and discovered
 * contacts (keyed by their sort order), the pending count, exports.
 */
interface ContactResultCallback : ResponseCallback {
    val liveData: MutableLiveData<Any?>
    val contactLiveData: MutableLiveData<Map<String, Any?>>
    val sentLiveData: MutableLiveData<Map<String, Any?>>
    val discoverLiveData: MutableLiveData<List<DbRow>>
    val pendingCountLiveData: MutableLiveData<Int>

    fun onFileExported(file: File)

    fun addToAddressBook(operations: ArrayList<ContentProviderOperation>)
}
