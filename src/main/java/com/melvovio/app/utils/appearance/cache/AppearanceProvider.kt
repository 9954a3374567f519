/*
 * Returns a cold Observable that, on each subscription, builds an AppearanceCache from
 * AppearanceCache2.getAppearanceMap through EventAppearanceSource.
 */
package com.melvovio.app.utils.appearance.cache

import io.reactivex.Observable

class AppearanceProvider {
    fun observeAppearance(appId : String, eventId : String): Observable<out AppearanceCache> {
        return Observable.create(EventAppearanceSource(this,appId, eventId))
    }
}
