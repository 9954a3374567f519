/*
 * Supplies a fallback localization as a cold Observable: each subscription reads the language map
 * for id "4" from the database, then emits one LocalizationCache2 with source set to "database"
 * and completes.
 */
package com.melvovio.app.utils.localization.cache;

/**
 * Default data loader for localization fallback data
 */
class DatabaseLocalizationSource {

    public io.reactivex.Observable<LocalizationCache2> loadDefault() {
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<LocalizationCache2>) emitter -> {
            java.util.HashMap<String, String> map = LocalizationManager.loadLanguageMap("4");
            LocalizationCache2 defaultCache = new LocalizationCache2("", "", "", map);
            defaultCache.source = "database";
            emitter.onNext(defaultCache);
            emitter.onComplete();
        });
    }
}
