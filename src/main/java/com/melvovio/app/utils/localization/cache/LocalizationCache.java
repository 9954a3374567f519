package com.melvovio.app.utils.localization.cache;

/**
 * In-memory cache for localization data.
 */
class LocalizationCache {

    private LocalizationCache2 cache;

    /**
     * Load cache; the cached data is dropped when it belongs to another event or language
     *
     * @param eventId
     * @param languageId
     * @return the cached localization observable
     */
    public io.reactivex.Observable<LocalizationCache2> load(final String eventId, final String languageId) {
        // On an event or language mismatch the cache is dropped, so the returned observable
        // completes without emitting.
        if (cache == null || !cache.eventId.equals(eventId) || !cache.languageId.equals(languageId)) {
            cache = null;

            return loadFromMemory();

        } else {

            return loadFromMemory();
        }
    }

    public void store(LocalizationCache2 loaded) {
        // The clone is tagged "memory", so the caller's object keeps its own source.
        cache = loaded.clone();

        cache.source = "memory";
    }

    public io.reactivex.Observable<LocalizationCache2> loadFromMemory() {
        // The cache is read when subscribed, not when created. It is emitted only if it holds
        // localizations.
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<LocalizationCache2>) emitter -> {
            if (cache != null && cache.hasLocalization()) {
                emitter.onNext(cache);
            }

            emitter.onComplete();
        });
    }
}
