package com.melvovio.app.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * Provisional (issue 5): the device's language choice; issue 3 owns the full class.
 */
public class DeviceIds {

    /** language code -> localization language id */
    public static final HashMap<String, String> supportedLanguages = new HashMap<String, String>();

    static {
        supportedLanguages.put("nl", "1");
        supportedLanguages.put("fr", "2");
        supportedLanguages.put("de", "3");
        supportedLanguages.put("en", "4");
    }

    public static void putPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getLanguage(Context context, String eventId) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en");
    }

    public static String getLanguageCode(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    public static String getLanguageId(Context context, String eventId) {
        String id = supportedLanguages.get(getLanguage(context, eventId));
        return id == null ? "4" : id;
    }
}
