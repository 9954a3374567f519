package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * The user's push choice per event and this device's ids for push. There is no push service
 * here: the device has no push token until one is stored.
 */
public class PushUtil {

    public static boolean isPushEnabled(String eventId) {
        return PreferenceManager.getDefaultSharedPreferences(TCApplication.getInstance()).getBoolean("push_enabled_" + eventId, true);
    }

    public static void setPushEnabled(String eventId, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(TCApplication.getInstance()).edit().putBoolean("push_enabled_" + eventId, enabled).apply();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPushToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("push_token", "");
    }

    /** A push message's intent (alert title, body and conversation id): notified like a chat message. */
    public static void handleIntent(Context context, Intent intent) {
        String conversationId = intent.getStringExtra("conversationid");
        if (conversationId != null) {
            NotificationUtils.show(context, conversationId, intent.getStringExtra("title"), intent.getStringExtra("body"));
        }
    }

    /** Stores the event's push token row for this device's token (none without a push service). */
    public static void registerPushToken(Context context, String appId, String eventId) {
        String token = getPushToken(context);
        if (token.equals("")) return;
        ContentValues values = new ContentValues();
        values.put("eventid", eventId);
        values.put("token", token);
        values.put("enabled", "1");
        DatabaseHelper.insert("pushtoken", values);
    }
}
