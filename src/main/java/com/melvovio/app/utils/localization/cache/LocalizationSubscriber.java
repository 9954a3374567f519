/*
 * Receives the single localization picked by LocalizationManager's pipelines and publishes it as
 * LocalizationManager.current for the string lookups; errors and completion are only logged.
 */
package com.melvovio.app.utils.localization.cache;

import com.melvovio.app.utils.AppConfig2;

import io.reactivex.disposables.Disposable;

/**
 * Localization subscriber where the result is processed.
 */
final class LocalizationSubscriber implements io.reactivex.Observer<LocalizationCache2> {
    @Override
    public void onNext(LocalizationCache2 localization) {

        AppConfig2.Dev.log("Localization", "Got localization data : " + localization);
        // make it available to the string lookups
        LocalizationManager.current = localization;
    }

    @Override
    public void onSubscribe(Disposable e) {

    }

    @Override
    public void onError(Throwable e) {
        AppConfig2.Dev.log("Localization", "Initialization Failed : " + e.getMessage());
    }

    @Override
    public void onComplete() {
        AppConfig2.Dev.log("Localization", "Initialization Successful");
    }
}
