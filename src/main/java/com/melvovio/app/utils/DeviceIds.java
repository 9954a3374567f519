package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device's identity and the user's choices kept on it: the install's device id, the chosen
 * language (else the event's, the app's or the device's), date and time formats.
 */
public class DeviceIds {

    private static final String PREFERENCES = "device";

    public static final Map<String, String> supportedLanguages = new HashMap<>();

    static {
        supportedLanguages.put("en", "English");
        supportedLanguages.put("nl", "Nederlands");
        supportedLanguages.put("fr", "Français");
        supportedLanguages.put("de", "Deutsch");
        supportedLanguages.put("es", "Español");
        supportedLanguages.put("it", "Italiano");
        supportedLanguages.put("zh_CN", "简体中文");
        supportedLanguages.put("zh_TW", "繁體中文");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void putPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /** Stores the currency (its code) that the user picked in the settings. */
    public static void setMetricUnit(Context context, String code) {
        putPreference(context, "metricunit", code);
    }

    /** The currency the user picked in the settings, else the first one. */
    public static CurrencySymbol getMetricUnit(Context context) {
        String code = preferences(context).getString("metricunit", null);
        // A code not found in CurrencySymbol.all(), or no stored code at all, falls back to the
        // first entry.
        for (CurrencySymbol symbol : CurrencySymbol.all()) {
            if (symbol.toString().equals(code)) return symbol;
        }
        return CurrencySymbol.all().get(0);
    }

    /** A random id made at the first start of the install. */
    public static synchronized String getDeviceId(Context context) {
        // Synchronized so that two first calls cannot each make and store a different id. apply()
        // updates the in-memory value at once, so the second call reads the first call's id.
        String id = preferences(context).getString("deviceid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            putPreference(context, "deviceid", id);
        }
        return id;
    }

    public static String getUdid(Context context) {
        return getDeviceId(context);
    }

    /** The language the user chose, else the event's default language, else the app's, else the device's. */
    public static String getLanguage(Context context, String eventId) {
        String language = preferences(context).getString("language", null);
        // An empty stored choice counts as no choice.
        if (!StringUtils.isEmpty(language)) {
            return language;
        }
        DbRow event = DatabaseHelper.findFirst("events", "id", eventId);
        if (event.hasValue("defaultlanguage")) {
            return event.get("defaultlanguage");
        }
        DbRow app = DatabaseHelper.findFirst("app", "id", AppConfig2.appId);
        if (app.hasValue("defaultlanguage")) {
            return app.get("defaultlanguage");
        }
        // Gives the bare language code (e.g. "zh"), never a key with a region such as "zh_CN".
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguage(String eventId) {
        return getLanguage(TCApplication.getInstance().getApplicationContext(), eventId);
    }

    public static String getLanguageCode(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    public static String getLanguageParam(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    /** The id of the chosen language's row for the event (else the app), or "" when it has none. */
    public static String getLanguageId(Context context, String eventId) {
        String language = getLanguage(context, eventId);
        // String.valueOf turns a null eventId into the text "null".
        DbRow row = DatabaseHelper.queryFirstMatching("eventlanguages", "eventid = ? AND language = ?", new String[] { String.valueOf(eventId), language });
        // An event language row without an id also falls back to the app's languages.
        if (!row.hasValue("id")) {
            row = DatabaseHelper.queryFirstMatching("languages", "appid = ? AND language = ?", new String[] { AppConfig2.appId, language });
        }
        return row.get("id");
    }

    public static String getDateFormat(Context context, String eventId) {
        String format = DatabaseHelper.findFirst("events", "id", eventId).get("datetimeformat");
        // Only a format containing "/" or "-" is used as it is. E.g. "dd.MM.yyyy" gives
        // "dd/MM/yyyy".
        return format != null && (format.contains("/") || format.contains("-")) ? format : "dd/MM/yyyy";
    }

    public static String getTimeFormat(Context context, String eventId) {
        String format = DatabaseHelper.findFirst("events", "id", eventId).get("datetimeformat");
        // Only a lower-case h means a 12-hour clock. "dd/MM/yyyy hh:mm" gives "hh:mm a", while
        // "dd/MM/yyyy HH:mm" gives "HH:mm".
        return format != null && format.contains("h") ? "hh:mm a" : "HH:mm";
    }

    /** The event's time zone if the device knows it, else the device's own. */
    public static String resolveTimeZone(Context context, String timeZone) {
        // getTimeZone returns GMT for an id it does not know, so comparing the id back spots
        // unknown zones. "Europe/Paris" is kept, while "Mars/Base" falls back to the device's
        // zone.
        if (!StringUtils.isEmpty(timeZone) && TimeZone.getTimeZone(timeZone).getID().equals(timeZone)) {
            return timeZone;
        }
        return TimeZone.getDefault().getID();
    }

    /** Asks the user for the e-mail address to use (the e-mail dialog), saying why with the text of the key. */
    public static void promptForEmail(Fragment fragment, String messageKey) {
        new EmailDialog(fragment.getActivity(), null, messageKey).show();
    }
}
