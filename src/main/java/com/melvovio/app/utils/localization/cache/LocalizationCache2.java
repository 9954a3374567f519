package com.melvovio.app.utils.localization.cache;

import java.util.HashMap;

class LocalizationCache2 {
    public String eventId, languageId, language, source;
    public HashMap<String, String> localization;

    public LocalizationCache2(
            String eventId,
            String languageId,
            String language,
            HashMap<String, String> localization
    ) {
        this.eventId = eventId;
        this.languageId = languageId;
        this.language = language;
        this.localization = localization;
    }


    public boolean hasLocalization() {
        return !(localization == null || localization.isEmpty());
    }

    @Override
    public String toString() {

        return "LocalizationCache{" +
                "eventId='" + eventId + '\'' +
                ", language='" + language + '\'' +
                ", languageId='" + languageId + '\'' +
                ", localization=" + localization.size() +
                ", source='" + source + '\'' +
                '}';
    }

    @Override
    protected LocalizationCache2 clone() {
        return new LocalizationCache2(
                this.eventId,
                this.languageId,
                this.language,
                this.localization
        );
    }
}
