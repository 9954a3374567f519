/*
 * Holds one AppearanceCache in memory and exposes it as an Observable built from
 * CacheAppearanceSource. Before observing, an event request drops any copy held for a different
 * event.
 */
package com.melvovio.app.utils.appearance.cache

import io.reactivex.Observable

class AppearanceStore {
    private var appearance: AppearanceCache? = null

    // Drops the in-memory copy when it does not belong to the requested event.
    fun observeEventAppearance(eventId:String): Observable<AppearanceCache> {
        // An appearance whose eventId is null is kept for any requested event, because the
        // null-safe equals yields null rather than false.
        appearance = if (appearance == null || appearance!!.eventId?.equals(eventId) == false) {
            null
        }
        else{
            appearance
        }

        return observeAppearance()
    }

    fun observeAppearance(): Observable<AppearanceCache> {
        return Observable.create(
            CacheAppearanceSource(this)
        )
    }

    fun getAppearance(): AppearanceCache? {
        return appearance
    }

    fun setAppearance(appearance: AppearanceCache)
    {
        this.appearance = appearance
        // Tags the held copy as coming from memory; the object passed in is the one that gets
        // tagged.
        this.appearance?.source = "memory"
    }
}
