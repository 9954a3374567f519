package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.database.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What the app keeps working without a connection: check-ins stored on the device and sent later,
 * registrants made on the device, and the flag that an external app is being opened.
 */
public class OfflineStore {

    public static class OfflineCheckIn {

        /** The event's check-in settings allow working offline. */
        public static boolean isEnabled(Context context, String eventId) {
            return DatabaseHelper.findFirst("checkinsettings", "eventid", eventId).get("supportofflinebehaviour").equals("1");
        }

        /** Offline check-in is allowed and the event's registrants are on the device. */
        public static boolean isOfflineAvailable(Context context, String eventId) {
            return isEnabled(context, eventId)
                    && DatabaseHelper.countMatching("registrant", "eventid = ? AND from_downloader = '1'", new String[] { eventId }) > 0;
        }

        /** Sends the event's check-ins and check-outs made offline; each one the server takes is marked synced. */
        public static void syncPending(Context context, String eventId) {
            List<DbRow> pending = DatabaseHelper.queryAllMatching("checkins", "eventid = ? AND synced = '0' AND deleted = '0'", new String[] { eventId });
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (DbRow checkin : pending) {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("eventid", eventId));
                params.add(new BasicNameValuePair("scancode", checkin.get("scancode")));
                params.add(new BasicNameValuePair("parenttype", checkin.get("parenttype")));
                params.add(new BasicNameValuePair("parentid", checkin.get("parentid")));
                params.add(new BasicNameValuePair("timestamp", format.format(new Date(Long.parseLong(checkin.getValue("time", "0"))))));
                String method = checkin.get("action").equals("checkout") ? "checkin/checkoutRegistrant" : "checkin/checkinRegistrant";
                String result = ApiClient.post(method, params, context);
                if (parse(result).optInt("status") == 200) {
                    ContentValues cv = new ContentValues();
                    cv.put("synced", "1");
                    DatabaseHelper.updateWhereArgs("checkins", cv, "id = ?", new String[] { checkin.get("id") });
                }
            }
        }
    }

    public static class OfflineRegistrants {

        /** Sends the registrants made on the device (not from the download) and stores the server's rows. */
        public static void syncAll(Context context) {
            String eventId = Event.getInstance().getId();
            List<DbRow> local = DatabaseHelper.queryAllMatching("registrant", "eventid = ? AND from_downloader IS NULL", new String[] { String.valueOf(eventId) });
            for (DbRow registrant : local) {
                List<NameValuePair> params = new ArrayList<>();
                for (String column : registrant.values.keySet()) {
                    if (registrant.hasValue(column)) params.add(new BasicNameValuePair(column, registrant.get(column)));
                }
                String result = ApiClient.post("registrant/add", params, context);
                JSONObject json = parse(result);
                if (json.optInt("status") == 200 && json.optJSONObject("data") != null) {
                    DatabaseHelper.deleteRows("registrant", "id", registrant.get("id"));
                    JsonStore.storeRegistrant(json.optJSONObject("data"));
                }
            }
        }
    }

    public static class FingerprintLogin {

        /** Marks that the app leaves for another app (camera, browser, ...): coming back asks no fingerprint. */
        public static void setLaunchingExternalApp(Context context, boolean launching) {
            context.getSharedPreferences("fingerprint", Context.MODE_PRIVATE).edit().putBoolean("external", launching).apply();
        }

        public static void setExternal(Context context, boolean launching) {
            setLaunchingExternalApp(context, launching);
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
