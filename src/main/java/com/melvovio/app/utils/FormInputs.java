package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.Login;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormInputs {

    /** The e-mail address of a registrant row. */
    public static String getUserEmail(DbRow user) {
        return user == null ? null : user.get("email");
    }

    /**
     * The signed-in user (the app's one session class; imported also as utils.session, utils.user and
     * utils.forminputs.UserSession). The user's registrant row, e-mail and password are kept in the
     * preferences "usersession"; signing in asks the backend's {@code registrant/login} (form email,
     * password, eventid; answer {"status": 200, "data": {"registrant": {...}}} or {"status": 401, "error": "..."}).
     */
    public static class UserSession {

        private static final String PREFERENCES = "usersession";

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }

        /**
         * Signs in with the backend; on success keeps the user's row (and the password when {@code remember}).
         * @return null when signed in, else the server's message
         */
        public static String login(Context context, String email, String password, boolean remember, boolean saveEmail) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
            String answer = ApiClient.post("registrant/login", params, context);
            if (answer == null) return "No connection to the server";
            try {
                JSONObject result = new JSONObject(answer);
                if (result.has("error") || !result.has("data")) return result.optString("error", "Incorrect login");
                JSONObject data = result.getJSONObject("data");
                JSONObject registrant = data.getJSONObject("registrant");
                SharedPreferences.Editor editor = prefs(context).edit()
                        .putString("user", registrant.toString())
                        .putString("email", email)
                        .putString("logintype", data.optString("logintype", "loginenabled"));
                if (remember) editor.putString("password", password);
                if (saveEmail) editor.putString("savedemail", email);
                editor.commit();
                return null;
            } catch (Exception e) {
                return e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }

        public static void logout(Context context) {
            prefs(context).edit().remove("user").remove("password").remove("logintype").commit();
        }

        /** Whether a user is signed in to the app. */
        public static boolean isLoggedIn() {
            return isLoggedIn(TCApplication.getInstance());
        }

        public static boolean isLoggedIn(Context context) {
            return prefs(context).contains("user");
        }

        public static boolean isLoggedIn(Context context, String eventId) {
            return isLoggedIn(context) && (eventId == null || eventId.equals(getUser(context).getString("eventid", eventId)));
        }

        /** The signed-in user's registrant row; an empty row when nobody is signed in. */
        public static DbRow getUser(Context context) {
            String json = prefs(context).getString("user", null);
            if (json == null) return new DbRow();
            DbRow row = new DbRow();
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.values.put(key, object.isNull(key) ? null : object.getString(key));
                }
            } catch (JSONException e) {
                return null;
            }
            return row;
        }

        public static DbRow getCurrentUser(Context context) {
            return getUser(context);
        }

        public static DbRow getSession(Context context) {
            return getUser(context);
        }

        public static DbRow getRegistrant(Context context) {
            return getUser(context);
        }

        public static DbRow getCurrentRegistrant(Context context) {
            return getUser(context);
        }

        public static DbRow getInstance(Context context) {
            return getUser(context);
        }

        public static DbRow get(Context context) {
            return getUser(context);
        }

        public static DbRow getCurrentRegistrantForEvent(Context context, Event event) {
            return isLoggedIn(context, event.getId()) ? getUser(context) : null;
        }

        private static String userValue(Context context, String key) {
            DbRow user = getUser(context);
            return user == null ? null : user.get(key);
        }

        public static String getUserId(Context context) {
            return userValue(context, "id");
        }

        public static String getUserId(DbRow user) {
            return user.get("id");
        }

        public static String getRegistrantId(Context context) {
            return getUserId(context);
        }

        public static String getAttendeeId(Context context) {
            return getUserId(context);
        }

        public static String getCurrentRegistrantId(Context context) {
            return getUserId(context);
        }

        public static String getCurrentRegistrantIdForEvent(Context context, Event event) {
            DbRow user = getCurrentRegistrantForEvent(context, event);
            return user == null ? null : user.get("id");
        }

        public static String getExternalId(Context context) {
            return userValue(context, "externalid");
        }

        public static String getFormId(Context context) {
            return userValue(context, "formid");
        }

        public static String getUserRole(Context context) {
            return userValue(context, "role");
        }

        /** The e-mail saved through the e-mail dialog, else the signed-in user's, else "". */
        public static String getEmail(Context context) {
            String email = prefs(context).getString("savedemail", null);
            return email != null ? email : prefs(context).getString("email", "");
        }

        /** The address the user signed in with. */
        public static String getLoginName(Context context) {
            return prefs(context).getString("email", getEmail(context));
        }

        public static String getPassword(Context context) {
            return prefs(context).getString("password", null);
        }

        public static String getSavedEmail(Context context) {
            return prefs(context).getString("savedemail", null);
        }

        public static void saveEmail(Context context, String email) {
            prefs(context).edit().putString("savedemail", email).commit();
        }

        /** How the user came in: "loginenabled" after signing in, "public" without. */
        public static String getLoginType(Context context) {
            return prefs(context).getString("logintype", "public");
        }

        public static String getLoginMode(Context context) {
            return getLoginType(context);
        }

        public static boolean canStartChat(Context context) {
            return isLoggedIn(context);
        }

        /** Ratings may be sent without a name only by a user who is not signed in. */
        public static boolean isAnonymousAllowed(Context context) {
            return !isLoggedIn(context);
        }

        /** A module needs the user to sign in when its launcher row says so and nobody is signed in. */
        public static boolean isProtected(Context context, String launcherId) {
            return !isLoggedIn(context) && prefs(context).getBoolean("protected_" + launcherId, false);
        }

        public static void setProtected(Context context, String launcherId, boolean isProtected) {
            prefs(context).edit().putBoolean("protected_" + launcherId, isProtected).commit();
        }

        /** Opens the sign-in screen for the module {@code launcherId}; its result reaches {@code fragment}. */
        public static void showLogin(Activity activity, Fragment fragment, String launcherId, String screenName) {
            Intent intent = Login.createIntent(activity);
            intent.putExtra("launcherid", launcherId);
            intent.putExtra("screen", screenName);
            fragment.startActivityForResult(intent, 0);
        }

        /** The user's own values sent along with profile requests. */
        public static List<BasicNameValuePair> getExtraParams(Context context) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("userid", getUserId(context)));
            params.add(new BasicNameValuePair("email", getEmail(context)));
            return params;
        }

        /** The user's preferences for one event. */
        public static SharedPreferences getPreferences(Context context, String eventId) {
            return context.getSharedPreferences(PREFERENCES + "_" + eventId, Context.MODE_PRIVATE);
        }

        /** Remembers the backend environment the event's data came from. */
        public static void saveEnvironment(String appId, String eventId, String environment) {
            getPreferences(TCApplication.getInstance(), eventId).edit()
                    .putString("environment", environment).putString("appid", appId).commit();
        }
    }
}
