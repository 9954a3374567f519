package com.melvovio.app.modules.networking.helper

import androidx.lifecycle.MutableLiveData

/**
 * Receives discovered people: of the event and of nearby badges (keyed by their sort order),
 * the nearby count, status keys and results of sent requests.
 */
interface DiscoverCallback : ResponseCallback {
    val liveData: MutableLiveData<Any?>
    val eventLiveData: MutableLiveData<Map<String, Any?>>
    val badgeLiveData: MutableLiveData<Map<String, Any?>>
    val countLiveData: MutableLiveData<Int>
}
