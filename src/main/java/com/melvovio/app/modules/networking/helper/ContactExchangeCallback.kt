package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.MutableLiveData

/**
 * Receives the results of a badge search and of uploading exchanged contacts.
 */
interface ContactExchangeCallback : ResponseCallback {
    val liveData: MutableLiveData<Any?>
}
