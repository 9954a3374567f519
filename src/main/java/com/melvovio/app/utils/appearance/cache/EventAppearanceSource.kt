/*
 * Looks up the appearance map for the app and event in AppearanceCache2 and emits it as a single
 * item tagged "database", followed by completion.
 */
package com.melvovio.app.utils.appearance.cache

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class EventAppearanceSource(
    private val provider: AppearanceProvider, private val appId:
    String, private val eventId: String
) : ObservableOnSubscribe<AppearanceCache> {


    override fun subscribe(emitter: ObservableEmitter<AppearanceCache>) {
        val appearance: java.util.Hashtable<String, String>? =
            AppearanceCache2.getAppearanceMap(appId, eventId)

        // Unlike the network and cache sources, this emits the map even when it is empty, so
        // subscribers need to check hasAppearance themselves.
        emitter.onNext(AppearanceCache(eventId, appearance!!, "database"))
        emitter.onComplete()
    }
}
