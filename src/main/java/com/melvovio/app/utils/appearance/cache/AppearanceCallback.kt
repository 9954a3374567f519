/*
 * An observer that logs each stage of an appearance subscription and passes every received
 * AppearanceCache to AppearanceCache2.setAppearance. onError and onComplete only log, so a failed
 * subscription does not touch AppearanceCache2.
 */
package com.melvovio.app.utils.appearance.cache

import com.melvovio.app.utils.AppConfig2.Dev
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AppearanceCallback : Observer<AppearanceCache> {

    /**
     * The Disposable is not kept, so this observer has no way to cancel its subscription.
     */
    override fun onSubscribe(d: Disposable) {
        // do nothing
    }
    override fun onComplete() {
        Dev.log("Appearance", "Initialization Successful")
    }
    override fun onNext(appearanceCache: AppearanceCache) {
        Dev.log("Appearance", "Got appearance data : $appearanceCache")
        AppearanceCache2.setAppearance(appearanceCache)
    }

    override fun onError(e: Throwable) {
        Dev.log("Appearance", "Initialization Failed : ${e.localizedMessage}")
    }

}
