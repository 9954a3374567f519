package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.TCApplication;

/**
 * Provisional: FormInputs.UserSession with the members the database upgrade calls; the frame issue
 * owns the one UserSession class.
 */
public class FormInputs {

    public static class UserSession {

        private static SharedPreferences preferences(Context context) {
            return context.getSharedPreferences("session", Context.MODE_PRIVATE);
        }

        public static void saveEnvironment(String appId, String eventId, String environment) {
            preferences(TCApplication.getInstance()).edit().putString("environment_" + appId + "_" + eventId, environment).apply();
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
}
