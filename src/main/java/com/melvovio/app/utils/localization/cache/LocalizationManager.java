/*
 * Resolves translated strings in two ways. Direct lookups (getLocalized, getDefaultLocalized)
 * query the Localizations table on each call, try event-specific rows before language-wide ones,
 * and fall back to the key itself. Refresh and sync methods start RxJava pipelines that take the
 * first of a cached localization or a freshly loaded one on io threads; LocalizationSubscriber
 * then stores it in current. getString and getStringOrDefault read only current, so they return
 * their input until a pipeline has delivered a non-empty map.
 */
package com.melvovio.app.utils.localization.cache;

import android.database.Cursor;
import android.text.TextUtils;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.StringUtils;

import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

public class LocalizationManager {
    public static void refresh() {
        LocalizationCache localizationCache = new LocalizationCache();
        DatabaseLocalizationSource databaseLocalizationSource = new DatabaseLocalizationSource();
        io.reactivex.Observable<LocalizationCache2> cachedLocalization = localizationCache.loadFromMemory();
        io.reactivex.Observable<LocalizationCache2> defaultLocalization = databaseLocalizationSource.loadDefault();
        // This subscription has no scheduler, so the database read and the store call run here on
        // the caller's thread, before the pipeline below starts.
        defaultLocalization.subscribe((Consumer<LocalizationCache2>) localizationCache2 -> localizationCache.store(localizationCache2));
        // concat subscribes to the default source only if the cached one completes with no item,
        // and then its query runs again; firstElement keeps just the first emission, which the
        // subscriber receives on an io thread.
        io.reactivex.Observable.concat(cachedLocalization, defaultLocalization)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toObservable()
                .subscribe(subscriber());
    }

    private static io.reactivex.Observer<LocalizationCache2> subscriber() {
        return new LocalizationSubscriber();
    }

    /**
     * Latest localization delivered by LocalizationSubscriber, written from an io thread; it is
     * null until the first emission.
     */
    static LocalizationCache2 current;

    /**
     * Looks up the translation of a key in the stored localizations, using the language of the given event.
     * The event's own translations are tried first, then the defaults of the language.
     *
     * @param eventId - the event whose language is used
     * @param key     - the key to translate; returned when no translation is found
     * @return the translation
     */
    public static String getLocalized(String eventId, String key) {
        String languageId = DeviceIds.getLanguageId(TCApplication.getInstance()
                .getApplicationContext(), eventId);
        // An empty language id for the event returns the key with no database access.
        if (StringUtils.isEmpty(languageId))
            return key;
        else
            return resolveValue(eventId, languageId, key);
    }

    public static synchronized void refreshLanguage(final String appId) {
        // Integer.parseInt throws NumberFormatException for a non-numeric appId. Positive ids sync
        // with the language chosen for an empty event id; zero or negative ids reload the default
        // map.
        if (Integer.parseInt(appId) > 0)
            syncEvent(appId, resolveLanguage(""), getLanguageCode(""));
        else
            refresh();
    }

    /*
        Retrieves the localization from the database based on the given language
     */
    private static String queryByKey(String languageId, final String key) {
        // No event_id condition or ordering is applied, so only the first row returned for this
        // key and language is read; a missing or empty value gives back the key.
        Cursor cursor = LocalizationDatabase.getInstance(TCApplication.getInstance()
                .getApplicationContext()).getDatabase().query("Localizations", new String[]{"key", "value"}, "key =? AND language_id =?", new String[]{key, languageId}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int keyColumnIndex = cursor.getColumnIndex("key");
                int valueColumnIndex = cursor.getColumnIndex("value");
                if (-1 != keyColumnIndex && -1 != valueColumnIndex) {
                    if (!StringUtils.isEmpty(cursor.getString(valueColumnIndex))) {
                        String value = cursor.getString(valueColumnIndex);
                        cursor.close();
                        return value;
                    }
                }
            }
            cursor.close();
        }

        return key;
    }

    private static String resolveLanguage(final String eventId) {
        return DeviceIds.getLanguageId(TCApplication.getInstance()
                .getApplicationContext(), eventId);
    }

    private static void syncEvent(final String appId, final String languageId, final String langCode) {
        syncAndCache(appId, "", languageId, langCode);
    }

    private static void syncAndCache(String appId, String eventId, String languageId, String langCode) {
        LocalizationCache localizationCache = new LocalizationCache();
        final ApiLocalizationSource eventLocalizationSource = new ApiLocalizationSource();
        io.reactivex.Observable<LocalizationCache2> cachedLocalization = localizationCache.load(eventId, languageId);
        io.reactivex.Observable<LocalizationCache2> apiLocalization = eventLocalizationSource.fetchLocalization(appId, eventId, languageId, langCode);
        // The API result is stored through its own subscription. In the concat below, that result
        // is reached only if the cached source completes with no item, and firstElement passes
        // just one localization to the subscriber.
        apiLocalization.subscribe((Consumer<LocalizationCache2>) localizationCache2 -> localizationCache.store(localizationCache2));
        io.reactivex.Observable.concat(cachedLocalization, apiLocalization)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toObservable()
                .subscribe(subscriber());
    }

    private static String queryEventValue(final String eventId, final String languageId, final String key) {
        LocalizationDatabase local = LocalizationDatabase.getInstance(TCApplication.getInstance().getApplicationContext());
        // Requires an exact event_id match; like queryByKey, it reads only the first row and
        // returns the key when nothing usable is found.
        Cursor cursor = local.getDatabase().query("Localizations", new String[]{"key", "value", "event_id"}, "key =? AND language_id =? AND event_id =?", new String[]{key, languageId, eventId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int keyColumnIndex = cursor.getColumnIndex("key");
                int valueColumnIndex = cursor.getColumnIndex("value");
                int eventIdColumnIndex = cursor.getColumnIndex("event_id");
                if (-1 != keyColumnIndex && -1 != valueColumnIndex && -1 != eventIdColumnIndex)
                    if (!StringUtils.isEmpty(cursor.getString(valueColumnIndex))) {
                        String value = cursor.getString(valueColumnIndex);
                        cursor.close();
                        return value;
                    }
            }
            cursor.close();
        }
        return key;
    }

    private static String resolveValue(final String eventId, final String languageId, final String key) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(languageId)) {
            return key;
        }

        String result;
        if (!StringUtils.isEmpty(eventId)) {
            String eventLoockup = queryEventValue(eventId, languageId, key);
            // return if valid
            if (!StringUtils.isEmpty(eventLoockup) && !key.equals(eventLoockup))
                return eventLoockup;
            else {
                // else, look up with default value
                // return original value if nothing
                result = queryByKey(languageId, key);
                if (StringUtils.isEmpty(result))
                    result = key;
            }
        } else {
            // return original value if nothing
            result = queryByKey(languageId, key);
            if (StringUtils.isEmpty(result))
                result = key;
        }

        return result;
    }

    static HashMap<String, String> loadLanguageMap(String languageId) {
        // With an empty event id, the event_id column is not selected, so every row of the
        // language is stored under its bare key.
        return queryMap("", languageId);
    }

    private static HashMap<String, String> queryMap(String eventId, String languageId) {
        HashMap<String, String> data = new HashMap<String, String>();
        String chosenCol[];
        String whereClause;
        String whereArgs[];
        // There are three query shapes: no filter when both ids are empty, language only when the
        // event is empty, and otherwise the language plus rows that are global (event_id null,
        // empty or "0") or belong to the event.
        if (StringUtils.isEmpty(eventId) && StringUtils.isEmpty(languageId)) {
            chosenCol = new String[]{"key", "value"};
            whereClause = null;
            whereArgs = null;
        } else if (StringUtils.isEmpty(eventId)) {
            chosenCol = new String[]{"key", "value"};
            whereClause = "language_id =?";
            whereArgs = new String[]{languageId};
        } else {
            chosenCol = new String[]{"key", "value", "event_id"};
            whereClause = "language_id =? AND (event_id IS NULL OR event_id = '' OR event_id = '0' OR event_id =?)";
            whereArgs = new String[]{languageId, eventId};
        }

        LocalizationDatabase local = LocalizationDatabase.getInstance(TCApplication.getInstance().getApplicationContext());
        Cursor cursor = local.getDatabase().query("Localizations", chosenCol, whereClause, whereArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int keyColumnIndex = cursor.getColumnIndex("key");
                int valueColumnIndex = cursor.getColumnIndex("value");
                int eventIdColumnIndex = cursor.getColumnIndex("event_id");
                if (-1 != keyColumnIndex && -1 != valueColumnIndex) {
                    do {
                        // check if there is a value
                        if (!StringUtils.isEmpty(cursor.getString(keyColumnIndex)) && !StringUtils.isEmpty(cursor.getString(valueColumnIndex))) {
                            // cache to map
                            if (-1 != eventIdColumnIndex && !StringUtils.isEmpty(cursor.getString(eventIdColumnIndex)) && !"0".equals(cursor.getString(eventIdColumnIndex)))
                                data.put(cursor.getString(keyColumnIndex) + "_" + cursor.getString(eventIdColumnIndex), cursor.getString(valueColumnIndex));
                            else
                                data.put(cursor.getString(keyColumnIndex), cursor.getString(valueColumnIndex));
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        return data;
    }

    static HashMap<String, String> loadEventMap(String eventId, String languageId) {
        return queryMap(eventId, languageId);
    }

    public static String getDefaultLocalized(String originalString) {
        // Uses language id "4" with no event, as the default source does; queryByKey already
        // returns the input when no row matches.
        String result = queryByKey("4", originalString);
        if (StringUtils.isEmpty(result))
            return originalString;
        else
            return result;
    }

    /**
     * synchronized covers only starting the pipeline; the loading continues on io threads.
     */
    public static synchronized void syncLanguage(String appId, String eventId) {
        String langId = resolveLanguage(eventId);
        String langCode = getLanguageCode(eventId);
        syncAndCache(appId, eventId, langId, langCode);
    }

    public static String getString(String toBeTranslated) {
        if (current != null && current.translations != null && !current.translations.isEmpty()) {
            // Example: with current.eventId "12", getString("title") returns the non-empty
            // "title_12" entry, else the "title" entry, else "title" itself.
            String eventString = current.translations.get(toBeTranslated + "_" + current.eventId);
            String defaultString = current.translations.get(toBeTranslated);
            if (TextUtils.isEmpty(eventString)) {
                return TextUtils.isEmpty(defaultString) ? toBeTranslated : defaultString;
            } else
                return eventString;
        }

        AppConfig2.Dev.log("Localization", "Error while get 1 : ResourceCache not found");
        return toBeTranslated;
    }

    private static String getLanguageCode(final String eventId) {
        // Only these two substrings are rewritten, wherever they occur: "zh_TW" becomes "zh-Hant"
        // and "zh_CN" becomes "zh-Hans"; other codes pass unchanged.
        return DeviceIds.getLanguageCode(TCApplication.getInstance().getApplicationContext(), eventId).replace("zh_TW", "zh-Hant")
                .replace("zh_CN", "zh-Hans");
    }

    public static String getStringOrDefault(String toBeTranslated, String original) {
        if (current != null && current.translations != null && !current.translations.isEmpty()) {
            String eventString = current.translations.get(toBeTranslated + "_" + current.eventId);
            String defaultString = current.translations.get(toBeTranslated);
            if (TextUtils.isEmpty(eventString)) {
                // Same lookup order as getString, but when neither entry exists, original is
                // returned instead of the key.
                return TextUtils.isEmpty(defaultString) ? original : defaultString;
            } else
                return eventString;
        }

        AppConfig2.Dev.log("Localization", "Error while get 2 : ResourceCache not found");
        // With no translations loaded, toBeTranslated is returned, not original.
        return toBeTranslated;
    }
}
