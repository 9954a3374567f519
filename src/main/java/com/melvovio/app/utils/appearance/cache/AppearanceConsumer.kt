/*
 * Forwards each emitted AppearanceCache to the given AppearanceStore's setAppearance. This lets a
 * store be updated from a subscribe call without a full observer.
 */
package com.melvovio.app.utils.appearance.cache

import io.reactivex.functions.Consumer

internal class AppearanceConsumer(private val store: AppearanceStore) :
    Consumer<AppearanceCache> {

    override fun accept(cache: AppearanceCache) {
        store.setAppearance(cache)
    }
}
