/*
 * Emits the AppearanceStore's current AppearanceCache once and then completes. A null or empty
 * cache produces completion with no item, so subscribers see an empty stream rather than an error.
 */
package com.melvovio.app.utils.appearance.cache

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class CacheAppearanceSource(private val owner: AppearanceStore) :
    ObservableOnSubscribe<AppearanceCache> {


    override fun subscribe(emitter: ObservableEmitter<AppearanceCache>) {
        val appearanceCache: AppearanceCache? =
            owner.getAppearance();

        if (appearanceCache != null && appearanceCache.hasAppearance()) {
            emitter.onNext(appearanceCache)
        }
        emitter.onComplete()
    }
}
