package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.MutableLiveData
import com.melvovio.app.utils.DbRow

/**
 * Receives incoming contact requests and the results of accepting or denying them.
 */
interface PendingContactsCallback : ResponseCallback {
    val liveData: MutableLiveData<Any?>
    val pendingLiveData: MutableLiveData<ArrayList<DbRow>>
}
