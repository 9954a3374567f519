/*
 * Records scanned leads and keeps them in step with the server. Each save tries to post the lead
 * when the network is up, and marks it synced only on a 200 status. It then upserts the lead by
 * guid into the local leads table, so a later sync can resend the same row without duplicating it.
 * Syncing runs on its own thread: it resends unsynced rows, may then replace the whole local table
 * with the server's list, and finally notifies the listener. Listener results reach the UI thread
 * only when the context is an Activity and a listener is given.
 */
package com.melvovio.app.modules.attendee.lead;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.FeatureFlags2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeadManager {


    /**
     * Runs the whole save, including the network request and database writes, on the calling
     * thread; no thread is started here.
     */
    public static void addLead(Context context, final LeadRequestListener listener, DbRow values) {
        saveLead(context, listener, values);
    }

    private static void saveLead(Context context, final LeadRequestListener listener, DbRow values) {
        // Reusing an existing guid lets a resend overwrite its earlier row instead of adding
        // another; new leads get a random one.
        String guid = values.getOrDefault("guid", UUID.randomUUID().toString());
        String myId = UserSession.getUserId(context);
        String scannedCode = values.get("scannedcode");
        // Stays 0 when offline, on an empty response, or on any status other than 200, which
        // leaves the row for syncLeads to resend.
        String synced = "0";

        ContentValues cv = new ContentValues();

        if(NetworkUtils.isConnected()){
            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("guid", guid));
            nvps.add(new BasicNameValuePair("appid", AppConfig2.appId));
            nvps.add(new BasicNameValuePair("eventid", values.getOrDefault("eventid", "0")));
            nvps.add(new BasicNameValuePair("venueid", values.getOrDefault("venueid", "0")));
            nvps.add(new BasicNameValuePair("leadcode", values.get("scannedcode")));
            nvps.add(new BasicNameValuePair("userid", myId));

            String response = ApiClient.request("lead/add", nvps, context);

            if(!StringUtils.isEmpty(response)) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.optString("status", "");
                    // A numeric status 200 still matches, because optString returns the value as
                    // text.
                    if(status.equals("200")) {
                        synced = "1";
                    }

                    jo = jo.optJSONObject("data");
                    if(jo != null) {
                        String table = jo.optString("table", "");
                        // When the server reports table other with a non-empty extra, the stored
                        // code becomes extra; the listener still receives the original scannedcode
                        // from values.
                        if(table.equals("other")) {
                            if(jo.has("extra") && !jo.getString("extra").isEmpty()) {
                                scannedCode = jo.getString("extra");
                            }
                        }

                        JSONObject registrantJo = jo.optJSONObject("registrant");
                        if (registrantJo != null) {
                            JsonStore.storeRegistrant(registrantJo);

                            if (registrantJo.has("id")) {
                                // A server registrant id takes precedence, since the local lookup
                                // below only runs when this key is absent.
                                cv.put("scannedregistrantid", registrantJo.getString("id"));
                            }
                        }
                    }

                } catch (Exception e) {
                    // Parse failures are only logged; synced keeps whatever value it had reached,
                    // so a 200 status already read stays 1.
                    AppConfig2.Dev.log("Lead", "Error while parsing lead response : " + e.getLocalizedMessage());
                }
            }
        }

        cv.put("guid", guid);
        cv.put("userid", myId);
        cv.put("scannedcode", scannedCode);
        cv.put("appid", AppConfig2.appId);
        cv.put("deleted", "0");
        // Unlike the request, no 0 default is applied here.
        cv.put("eventid", values.get("eventid"));
        cv.put("synced", synced);

        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Creation time is formatted in GMT rather than device time.
        formater.setTimeZone(TimeZone.getTimeZone("gmt"));
        cv.put("timestampcreated", formater.format(new Date()));

        // Fall back to a locally known registrant or attendee with the same scan code
        if(!cv.containsKey("scannedregistrantid")) {
            // Registrants are checked before attendees; an attendee match contributes its
            // registrantid, not its own id.
            DbRow registrantRow = DatabaseHelper.findFirst("registrant", "scancode", scannedCode);
            if(registrantRow.has("id")) {
                cv.put("scannedregistrantid", registrantRow.get("id"));
            }
            else {
                DbRow attendeeRow = DatabaseHelper.findFirst("attendees", "scancode", scannedCode);
                if(attendeeRow.has("registrantid")) {
                    cv.put("scannedregistrantid", attendeeRow.get("registrantid"));
                }
            }
        }

        // Upsert keyed on guid: zero updated rows means the lead is new, so it is inserted
        // instead.
        if(DatabaseHelper.updateWhere("leads", cv, "guid == '" + guid + "'") == 0) {
            DatabaseHelper.insertRow("leads", cv);
        }

        // Notify the launchers of module type 91
        Bundle b = new Bundle();
        b.putString("MODULE_TYPE_ID", "91");
        FeatureFlags2.sendBroadcast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", b);

        // Without an Activity context or a listener, the save finishes with no notification.
        if(context instanceof Activity && listener != null) {
            ((Activity)context).runOnUiThread(new ScannedCodeRunnable(listener, values));
        }
    }

    /**
     * Runs on a new thread and hands the raw lead/mail response to the listener.
     */
    public static void sendLeadMail(Context context, final LeadRequestListener listener, String email) {
        SendThread sendThread = new SendThread(context, listener, email);
        sendThread.start();
    }

    public static void syncLeads(Context context, final LeadRequestListener listener, int appmode) {
        SyncThread syncThread = new SyncThread(context, listener, appmode);
        syncThread.start();
    }

    static class SyncThread extends Thread {

        LeadRequestListener listener;
        private Context context;
        private int mode;

        public SyncThread(Context context, LeadRequestListener callback, int mode) {
            super();
            this.context = context;
            listener = callback;
            this.mode = mode;
        }

        public void run() {
            super.run();

            // Local unsynced leads are pushed first, because a successful fetch below deletes the
            // whole leads table before refilling it from the server.
            List<DbRow> leads = DatabaseHelper.queryWhereEquals("leads", "synced == '0' AND deleted", "0");
            for(DbRow row : leads) {
                AddThread addThread = new AddThread(this.context, null, row);
                // Calling run rather than start makes each resend execute in order on this sync
                // thread, and the null listener suppresses per-lead callbacks.
                addThread.run();
            }

            // Fetch the server's leads unless in app mode 65, and only when a module of type 91 is launched
            if(mode != 65 && DatabaseHelper.countWhere("launchers", "moduletypeid", "91") > 0) {
                GetThread getThread = new GetThread(this.context, null);
                // Also runs inline with no listener, so only the single sync callback below
                // reaches the caller.
                getThread.run();
            }

            // The listener receives null; the outcome of the individual requests is not reported.
            if(context instanceof Activity && listener != null) {
                ((Activity)context).runOnUiThread(new SyncThreadCallback(this));
            }
        }

    }

    static class SendThread extends Thread {

        LeadRequestListener listener;
        private Context context;
        private String email;

        public SendThread(Context context, LeadRequestListener callback, String email) {
            super();
            this.context = context;
            listener = callback;
            this.email = email;
        }

        public void run() {
            super.run();

            List<NameValuePair> nvps = new ArrayList<>();
            // The event comes from Event.getCurrent(), not from the caller.
            nvps.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));
            nvps.add(new BasicNameValuePair("userid", UserSession.getUserId(context)));
            nvps.add(new BasicNameValuePair("email", email));

            String response = ApiClient.request("lead/mail", nvps, context);

            // The response is passed to the listener unparsed.
            if(context instanceof Activity && listener != null) {
                ((Activity) context).runOnUiThread(new SendThreadCallback(this, response));
            }
        }
    }

    static class GetThread extends Thread {

        LeadRequestListener listener;
        private Context context;

        public GetThread(Context context, LeadRequestListener callback) {
            super();
            this.context = context;
            listener = callback;
        }

        public void run() {
            super.run();

            Log.v("FRD_LEAD", "Get leads call");
            List<NameValuePair> nvps = new ArrayList<>();
            String eventId = Event.getCurrent().getId();
            nvps.add(new BasicNameValuePair("eventid", eventId));
            nvps.add(new BasicNameValuePair("userid", UserSession.getUserId(context)));
            nvps.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(context, eventId)));

            String response = ApiClient.request("lead/get", nvps, context);

            try {
                JSONObject resp = new JSONObject(response);
                String status = resp.getString("status");
                // Any status other than 200 returns here, skipping the broadcast and the listener
                // callback and leaving local leads untouched.
                if(!status.equals("200")) {
                    return;
                }

                // Deleting every row first makes the server list a full replacement of the local
                // leads.
                DatabaseHelper.deleteRows("leads", null, null);

                JSONArray data = resp.getJSONArray("data");

                int dataCount = data.length();
                for (int i = 0; i < dataCount; i++) {
                    JSONObject obj = data.getJSONObject(i);

                    // Server items flagged isdeleted 1 are dropped rather than stored.
                    if(!obj.getString("isdeleted").equals("1")) {
                        JsonStore.storeLead(obj);
                    }
                }// End of for
            } catch (Exception e) {
                // Parse failures fall through, so the broadcast and the callback below still
                // happen.
                e.printStackTrace();
            }

            Bundle b = new Bundle();
            b.putString("MODULE_TYPE_ID", "91");
            FeatureFlags2.sendBroadcast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", b);

            if(context instanceof Activity && listener != null) {
                ((Activity) context).runOnUiThread(new GetThreadCallback(this));
            }
        }
    }

    /**
     * Only its run method is called, from SyncThread, so it serves as a wrapper around saveLead
     * rather than as a separate thread.
     */
    private static class AddThread extends Thread {
        private LeadRequestListener listener;
        private DbRow values;
        private Context context;

        public AddThread(Context context, LeadRequestListener callback, DbRow values) {
            super();
            this.values = values;
            listener = callback;
            this.context = context;
        }

        public void run() {
            super.run();
            saveLead(context, listener, values);
        }
    }

    /**
     * Receives the scanned code after a save, the raw mail response, or null after a sync or
     * fetch.
     */
    public interface LeadRequestListener {
        void onResult(String result);
    }
}
