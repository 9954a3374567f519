package com.melvovio.app.utils.localization;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DeviceIds;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Texts shown to users by key (provisional: the members the data layer calls; the shared-utilities issue
 * owns utils/localization, whose LocalizedText.kt has no loadTexts/loadLanguages yet).
 */
public class LocalizedText {

    private static final Map<String, String> texts = new HashMap<>();

    /** Loads the app's texts in the event's language (getApplocalizations). */
    public static void loadTexts(String appId, String eventId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(TCApplication.getInstance(), eventId)));
        String result = ApiClient.request("getApplocalizations", params, TCApplication.getInstance());
        try {
            JSONArray rows = new JSONObject(result).getJSONObject("data").getJSONArray("localization");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String rowEvent = row.optString("event_id");
                // an event's own text wins over the app's
                if (rowEvent.equals(eventId)) {
                    texts.put(row.optString("key"), row.optString("value"));
                } else if (rowEvent.isEmpty()) {
                    texts.putIfAbsent(row.optString("key"), row.optString("value"));
                }
            }
        } catch (Exception e) {
            com.melvovio.app.utils.AppConfig2.Dev.log("Localization", "No texts: " + e);
        }
    }

    /** The event's languages come with getEvent (eventlanguages). */
    public static void loadLanguages(String appId, String eventId) {
    }

    public static String getLocalized(String key) {
        String text = texts.get(key);
        return text == null ? key : text;
    }
}
