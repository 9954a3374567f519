package com.melvovio.app.utils.FormInputs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user (provisional: the members the database upgrade calls; the frame issue owns the one UserSession class).
 */
public class UserSession {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static void saveEnvironment(String appId, String eventId, String environment) {
        preferences(com.melvovio.app.TCApplication.getInstance()).edit().putString("environment_" + appId + "_" + eventId, environment).apply();
    }

    public static String getEmail(Context context) {
        return preferences(context).getString("email", null);
    }

    public static String getPassword(Context context) {
        return preferences(context).getString("password", null);
    }

    public static void login(Context context, String email, String password, boolean remember, boolean silent) {
        preferences(context).edit().putString("email", email).putString("password", password).apply();
    }
}
