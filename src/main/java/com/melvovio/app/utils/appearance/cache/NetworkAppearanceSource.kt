/*
 * First runs the API fetch and store for the app and event, then reads the result back from
 * AppearanceCache2 and emits it tagged "network". The fetch runs inside subscribe, so it happens
 * on whichever thread the subscription uses.
 */
package com.melvovio.app.utils.appearance.cache

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class NetworkAppearanceSource(
    private val api: AppearanceApi, private val appId:
    String, private val eventId: String
) : ObservableOnSubscribe<AppearanceCache> {


    override fun subscribe(emitter: ObservableEmitter<AppearanceCache>) {
        // storeAppearance logs and swallows its own errors, so the read below still runs after a
        // failed request and emits whatever AppearanceCache2 returns.
        AppearanceApi.storeAppearanceFor(
            api
            , appId, eventId)

        val appearance: java.util.Hashtable<String, String>? =
            AppearanceCache2.getAppearanceMap(appId, eventId)
        // A null or empty map results in completion with no item.
        if (appearance != null && !appearance.isEmpty()) {
            emitter.onNext(
                AppearanceCache(
                    eventId, appearance, "network"
                )
            )
        }
        emitter.onComplete()
    }
}
