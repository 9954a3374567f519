/*
 * Passes each emitted AppearanceCache straight to the store via setAppearance.
 */
package com.melvovio.app.utils.appearance.cache

import io.reactivex.functions.Consumer

class EventAppearanceConsumer<T>(val store:AppearanceStore): Consumer<AppearanceCache> {
    override fun accept(t: AppearanceCache?) {
        // A null value throws NullPointerException here.
        store.setAppearance(t!!)
    }
}
