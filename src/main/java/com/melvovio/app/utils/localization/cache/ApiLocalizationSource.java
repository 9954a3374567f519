package com.melvovio.app.utils.localization.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data loader from an API.
 */
class ApiLocalizationSource {
    /**
     * Returns the newest timestampupdated stored for this language across all events, or "" when
     * there are no rows or the query throws. DATETIME() makes the ordering compare the values as
     * dates, not as plain text.
     */
    private static String getLastTimestamp(Context context, String languageId) {
        try {
            Cursor cursor = LocalizationDatabase.getInstance(context).queryRaw("SELECT * FROM Localizations WHERE language_id = ? ORDER BY DATETIME(timestampupdated) DESC", new String[]{languageId});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String timestamp = cursor.getString(cursor.getColumnIndex("timestampupdated"));
                    cursor.close();
                    return timestamp;
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppConfig2.Dev.log("Localization", "Error while getting last timestamp : " + e.getMessage());

        }

        return "";
    }

    static void fetchFromApi(String appId, String languageId, String langCode) {
        final Context context = TCApplication.getInstance().getApplicationContext();
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // app id
        pairs.add(new BasicNameValuePair("appid", appId));
        // lang
        pairs.add(new BasicNameValuePair("lang", langCode));
        // An empty timestamp leaves out lastsynctimestamp, so the API is asked for the full set
        // rather than only the changes.
        String lastTimestamp = getLastTimestamp(context, languageId);
        // only ask for changes since the last stored update
        if (!StringUtils.isEmpty(lastTimestamp))
            pairs.add(new BasicNameValuePair("lastsynctimestamp", lastTimestamp));
        // get data
        String apiLocalization = ApiClient.request("getApplocalizations", pairs, context);
        // if there is no data stop processing
        if (apiLocalization == null || apiLocalization.isEmpty())
            AppConfig2.Dev.log("Localization", "Empty response for localization from API");
        else {
            try {
                // add it to database
                JSONObject object = new JSONObject(apiLocalization);
                // The response must hold data.localization as a non-empty array. Otherwise the
                // method returns without touching the database.
                object = object.optJSONObject("data");
                // if there is no data stop processing
                if (object == null)
                    return;
                JSONArray jsonArray = object.optJSONArray("localization");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    AppConfig2.Dev.log("Localization", "No localization from API");
                    return;
                }
                LocalizationDatabase local = LocalizationDatabase.getInstance(context);
                // All rows are written inside one transaction. markSuccessful is reached only
                // after every row is processed, and endTransaction2 runs in finally even when a
                // row throws.
                local.beginTransaction2();
                try {
                    // for each object in the array
                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                        // getJSONObject throws if an element is not an object. That skips
                        // markSuccessful for the whole batch and is logged by the outer catch.
                        JSONObject o = jsonArray.getJSONObject(i);
                        String eventId = o.optString("event_id");

                        // a missing event id is stored as an empty string
                        eventId = StringUtils.isEmpty(eventId) ? "" : eventId;
                        // The language id comes from each row, not from the languageId argument.
                        String language_id = o.optString("language_id");
                        String key = o.optString("key");

                        // put to values
                        ContentValues values = new ContentValues();
                        values.put("event_id", eventId);
                        values.put("language_id", language_id);
                        values.put("key", key);
                        values.put("value", o.optString("value"));
                        values.put("timestampupdated", o.optString("timestampupdated"));
                        // check if default, if not, search with event id included
                        if (StringUtils.isEmpty(eventId)) {
                            // Default rows are matched whether their event_id is stored as NULL or
                            // as an empty string.
                            local.updateOrInsert("Localizations", values, "language_id =? AND key =? AND (event_id IS NULL OR event_id = '')", new String[]{language_id, key});
                        } else {

                            local.updateOrInsert("Localizations", values, "language_id =? AND key =? AND event_id =?", new String[]{language_id, key, eventId});
                        }
                    }

                    local.markSuccessful();
                } finally {
                    local.endTransaction2();
                }
            } catch (Exception ex) {
                AppConfig2.Dev.log("Localization", "Error while getting & storing the localization : " + ex.getMessage());
            }
        }
    }

    /**
     * Get localization via the api
     *
     * @param appId      - the application id
     * @param eventId    - db value for a specific event customization
     * @param languageId - the selected language id
     * @param langCode   - the locale code as in en for English
     * @return the localization observable
     */
    public io.reactivex.Observable<LocalizationCache2> fetchLocalization(final String appId, final String eventId, final String languageId, final String langCode) {
        // The download runs on subscription, on the subscribing thread. Fetch errors are only
        // logged, so rows stored earlier are still emitted, tagged "network".
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<LocalizationCache2>) emitter -> {

            // fetch from api and store data
            fetchFromApi(appId, languageId, langCode);
            // read the stored localizations for the event and language
            HashMap<String, String> map = LocalizationManager.loadEventMap(eventId, languageId);
            // With no stored rows nothing is emitted and the stream only completes.
            if (map != null && !map.isEmpty()) {

                LocalizationCache2 loadedCache = new LocalizationCache2(eventId, languageId, langCode, map);
                loadedCache.source = "network";
                emitter.onNext(loadedCache);

            }

            emitter.onComplete();
        });
    }
}
