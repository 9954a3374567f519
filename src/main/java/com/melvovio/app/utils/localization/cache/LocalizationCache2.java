/*
 * Holds one event's translations for one language as a string-to-string map, along with the event
 * and language identifiers and a source label.
 */
package com.melvovio.app.utils.localization.cache;

import java.util.HashMap;

class LocalizationCache2 {
    public String eventId, languageId, language, source;
    public HashMap<String, String> translations;

    public LocalizationCache2(
            String eventId,
            String languageId,
            String language,
            HashMap<String, String> localization
    ) {
        this.eventId = eventId;
        this.languageId = languageId;
        this.language = language;
        // The source field is not set here, so it stays null until a caller assigns it.
        this.translations = localization;
    }


    /**
     * True only when the map exists and holds at least one entry.
     */
    public boolean hasLocalization() {
        return !(translations == null || translations.isEmpty());
    }

    @Override
    public String toString() {

        // Reports the translation count rather than the map's contents.
        return "LocalizationCache{" +
                "eventId='" + eventId + '\'' +
                ", language='" + language + '\'' +
                ", languageId='" + languageId + '\'' +
                ", localization=" + translations.size() +
                ", source='" + source + '\'' +
                '}';
    }

    @Override
    protected LocalizationCache2 clone() {
        // The copy shares the same translations map, and its source starts as null rather than
        // copying this one.
        return new LocalizationCache2(
                this.eventId,
                this.languageId,
                this.language,
                this.translations
        );
    }
}
