/*
 * Sends locally recorded check-in, check-out and delete actions from the checkins table to the
 * server, and writes the server's reply back into the local database. Public entry points start
 * worker threads. CheckinThread runs processCheckin for one row and routes the resulting Bundle to
 * a success or error Handler, which reports to the ScanDoneCallback and then refreshes counts with
 * CheckinCountTask. syncUnsynced walks every row with synced "0" and either resubmits it or
 * deletes it on the server, depending on its deleted flag. processCheckin reloads the static
 * settings fields on each call, so every thread shares their values.
 */
package com.melvovio.app.modules.checkin.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinSync {
    /**
     * Check-in mode for the current event; it is "fastscan" until processCheckin loads
     * checkinsettings, and it decides whether a returned registrant is stored normally or as
     * tmp_registrant.
     */
    private static String settingsType = "fastscan";
    private static DbRow settings;

    /**
     * Calls each thread's run method directly rather than start, so all unsynced rows are sent one
     * after another on the calling thread. Rows with deleted "0" are resubmitted; any other
     * deleted value triggers a server delete.
     */
    private static void syncUnsynced(Context ctx) {
        List<DbRow> list = DatabaseHelper.queryWhereEquals("checkins", "synced", "0");
        for (DbRow ja : list) {
            if (ja.getValue("deleted").equals("0")) {
                CheckinThread t = new CheckinThread(ctx, ja.getValue("id"), null);
                t.run();
            } else {
                DeleteThread t = new DeleteThread(ctx, ja.getValue("id"));
                t.run();
            }
        }
    }

    /**
     * Processes one stored checkin row on a new thread. The callback, which may be null, hears the
     * result through the handlers built in the CheckinThread constructor.
     */
    public static void startCheckin(Context cxt, String id, CheckInManager.ScanDoneCallback callback) {
        CheckinThread t = new CheckinThread(cxt, id, callback);
        t.start();
    }

    public static void deleteCheckin(Context cxt, String id) {
        DeleteThread t = new DeleteThread(cxt, id);
        t.start();
    }

    /**
     * In offline mode the sync runs synchronously on the caller's thread; otherwise a SyncThread
     * does the same work in the background.
     */
    public static void syncCheckins(Context ctx, boolean offlinemode) {
        if (offlinemode) {
            syncUnsynced(ctx);
        } else {
            SyncThread t = new SyncThread(ctx);
            t.start();
        }
    }

    public static void checkoutAll(Context context, String parentType, String parentId) {
        long date = new Date().getTime();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("parenttype", parentType));
        params.add(new BasicNameValuePair("parentid", parentId));
        params.add(new BasicNameValuePair("timestamp", DateFormatter.format(new Date(date), "yyyy-MM-dd HH:mm:ss")));

        // Only a status of "200" updates local rows; any other status leaves them as they are, and
        // a null or malformed reply reaches the catch block and is only logged.
        String ret = ApiClient.post("checkin/checkoutAllRegistrants", params, context);
        try {
            JSONObject obj = new JSONObject(ret);
            String statusStr = obj.getString("status");
            if (statusStr.equals("200")) {
                // Once the server accepts the bulk checkout, pending local checkout rows for this
                // parent are marked synced so syncUnsynced does not send them again. GROUP BY
                // registrantid returns one id per registrant, so one row per registrant is marked.
                String query = String.format("SELECT id FROM checkins WHERE parenttype == %1$s AND parentid == %2$s AND deleted == '0' AND synced == '0' AND action == 'checkout' GROUP BY registrantid", sqlLiteral(parentType), sqlLiteral(parentId));
                List<DbRow> rows = DatabaseHelper.rawQueryList(query);
                for (DbRow row : rows) {
                    ContentValues cv = new ContentValues();
                    cv.put("synced", "1");
                    DatabaseHelper.updateWhere("checkins", cv, "id == " + sqlLiteral(row.getValue("id")));
                }
            }
        } catch (Exception e) {
            AppConfig2.Dev.logError("CheckIn", "Error while performing checkout all operation : " + e.getMessage());
        }
    }

    /**
     * Quotes a value for inlining into SQL: sqlEscapeString wraps it in single quotes and doubles
     * inner quotes, so it's becomes 'it''s'. A null turns into the text 'null' through
     * String.valueOf.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns null when the row is already synced or the reply is empty. Otherwise it returns a
     * Bundle with id and scancode, plus status "200" or "400" when the server sent one of those;
     * any other status gives a Bundle with no status, which CheckinThread ignores. JSON errors and
     * a non-numeric time propagate to the caller.
     */
    public static Bundle processCheckin(Context ctx, String id, DbRow ja) throws JSONException {
        if (ja.getValueOrDefault("synced", "").equals("1")) {
            return null;
        }
        // time holds epoch milliseconds, as the Date constructor below expects.
        long time = Long.valueOf(ja.getValue("time"));
        // Settings are reread on every call and kept in the static fields; a checkinsettings row
        // for the current event must exist, since its result is used directly.
        settings = DatabaseHelper.findFirst("checkinsettings", "eventid", Event.getInstance().getId());
        settingsType = settings.getValueOrDefault("checkintype", "fastscan");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("scancode", ja.getValue("scancode")));
        params.add(new BasicNameValuePair("parenttype", ja.getValue("parenttype")));
        params.add(new BasicNameValuePair("parentid", ja.getValue("parentid")));
        params.add(new BasicNameValuePair("timestamp", DateFormatter.format(new Date(time), "yyyy-MM-dd HH:mm:ss")));
        String method = "";
        // Any action other than "checkin", including a missing one, is sent as a checkout.
        if (ja.getValueOrDefault("action", "").equals("checkin")) {
            method = "checkin/checkinRegistrant";
        } else {
            method = "checkin/checkoutRegistrant";
        }
        String ret = ApiClient.post(method, params, ctx);
        if (StringUtils.isEmpty(ret)) {
            return null;
        }

        JSONObject obj = new JSONObject(ret);
        Bundle b = new Bundle();
        b.putString("id", id);

        String statusStr = obj.getString("status");
        if (statusStr.equals("200")) {
            obj = obj.getJSONObject("data");

            if (obj.has("registrant")) {
                JSONObject object = obj.getJSONObject("registrant");

                String fId = "";

                if (object.has("id")) fId = object.getString("id");

                // In detail-page mode the registrant is stored under tmp_registrant, apart from
                // the regular registrant records.
                if (!settingsType.equalsIgnoreCase("scanwithdetailpages")) {
                    JsonStore.store(object);
                } else {
                    JsonStore.store("tmp_registrant", object);
                }
            }

            if (obj.has("registranteseatingdata")) {

                String[] idfn = {"registrantid", "tableid", "seatnumber"};
                // The array is stored with a where clause and its three key field names, matching
                // rows on registrant, table and seat.
                JsonStore.store("registranteseatingdata", obj.getJSONArray("registranteseatingdata"), "registrantid =? AND tableid =? AND seatnumber=?", idfn);
            }

            if (obj.has("metavalues"))
                JsonStore.store("registrantmetavalue", obj.getJSONArray("metavalues"));

            if (obj.has("categories")) {
                String[] idfn = {"registrantid", "categoryid"};
                JsonStore.store("registrantcategory", obj.getJSONArray("categories"), "registrantid =? AND categoryid =?", idfn);
            }

            if (obj.has("checkin")) {
                JSONObject jo = obj.getJSONObject("checkin");
                // The server's id moves to server_id, which DeleteThread later sends. id is reset
                // to the local row id so the stored record stays tied to this scan, and synced "1"
                // keeps it from being sent again.
                jo.put("server_id", jo.getString("id"));
                jo.put("id", id);
                jo.put("action", "checkin");
                jo.put("ischeckin", "1");
                jo.put("synced", "1");
                // alreadycheckedin is true only when the server reports 1; a missing field counts
                // as 0.
                b.putBoolean("alreadycheckedin", (jo.optInt("alreadycheckedin", 0) == 1));

                JsonStore.store("checkins", jo);
            }

            if (obj.has("checkout")) {
                JSONObject jo = obj.getJSONObject("checkout");
                jo.put("server_id", jo.getString("id"));
                jo.put("id", id);
                jo.put("action", "checkout");
                jo.put("ischeckin", "0");
                jo.put("synced", "1");

                JsonStore.store("checkins", jo);
            }

            b.putString("status", "200");
            b.putString("scancode", ja.getValue("scancode"));
        } else if (statusStr.equals("400")) {
            b.putString("status", "400");
            b.putString("error", obj.getString("error"));
            // A 400 means the server rejected the scan, so the local row is dropped and never
            // retried.
            DatabaseHelper.deleteRows("checkins", "id", id);

        }
        b.putString("scancode", ja.getValue("scancode"));

        return b;
    }


    /**
     * Runs syncUnsynced off the caller's thread.
     */
    private static class SyncThread extends Thread {
        private Context ctx;

        public SyncThread(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            super.run();
            syncUnsynced(ctx);
        }
    }


    private static class DeleteThread extends Thread {
        private Context ctx;
        private String id;

        public DeleteThread(Context ctx, String id) {
            this.ctx = ctx;
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            // A row whose synced flag is "1" is skipped. Otherwise the server is asked to delete
            // it, using the registrant id and the server_id stored by processCheckin.
            DbRow ja = DatabaseHelper.findFirst("checkins", "id", id);
            if (ja.getValueOrDefault("synced", "").equals("1")) {
                return;
            }

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("attendeeid", ja.getValue("registrantid")));
            params.add(new BasicNameValuePair("id", ja.getValue("server_id")));

            String ret = ApiClient.post("checkin/delete", params, ctx);
            try {
                JSONObject obj = new JSONObject(ret);
                String statusStr = obj.getString("status");
                // The local row is removed only after the server confirms with "200"; on any other
                // status or failure it stays for a later sync.
                if (statusStr.equals("200")) {
                    DatabaseHelper.deleteRows("checkins", "id", id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class CheckinThread extends Thread {

        private Context ctx;
        private String id;
        private MySuccessHandler successHandler;
        private MyErrorHandler errorHandler;
        private CheckInManager.ScanDoneCallback callback;

        public CheckinThread(Context ctx, String id, CheckInManager.ScanDoneCallback callback) {
            this.ctx = ctx;
            this.id = id;
            this.callback = callback;

            // the handlers below need a looper on the creating thread
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Both handlers bind to the looper of the thread that builds this object, so the
            // callback and the count refresh run there rather than on this worker thread.
            successHandler = new MySuccessHandler(ctx, this.callback);
            errorHandler = new MyErrorHandler(ctx, this.callback);
        }

        @Override
        public void run() {
            super.run();

            // When no user is logged in, nothing is sent and no callback fires.
            if (!UserSession.isLoggedIn(ctx)) return;

            DbRow ja = DatabaseHelper.findFirst("checkins", "id", id);

            try {
                Bundle b = processCheckin(ctx, id, ja);
                if (b == null) {
                    return;
                }

                Message m = new Message();
                String statusStr = b.getString("status", "");
                // A Bundle without a status, which comes from an unrecognised server status, ends
                // the run without notifying anyone.
                if (StringUtils.isEmpty(statusStr)) {
                    return;
                }

                if ("200".equals(statusStr)) {
                    m.setData(b);
                    successHandler.sendMessage(m);
                } else if ("400".equals(statusStr)) {
                    m.setData(b);
                    errorHandler.sendMessage(m);
                }
            } catch (Exception ex) {
                // On an exception while online, the error handler reports the exception message.
                // While offline, the scan is reported as a success with offline set, and the row
                // stays unsynced for syncUnsynced to resend.
                if (NetworkUtils.isOnline(ctx)) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("id", id);
                    b.putBoolean("offline", true);
                    b.putString("scancode", ja.getValue("scancode"));
                    b.putString("error", ex.getLocalizedMessage());
                    m.setData(b);
                    errorHandler.sendMessage(m);
                } else {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("id", id);
                    b.putBoolean("offline", true);
                    b.putString("scancode", ja.getValue("scancode"));
                    m.setData(b);
                    successHandler.sendMessage(m);
                }
            }

        }
    }

    /**
     * Reports a finished scan: onScanned gets the scancode and alreadycheckedin, which is false
     * when absent, as for offline results. The check-in count task runs even without a callback.
     */
    private static class MySuccessHandler extends Handler {
        CheckInManager.ScanDoneCallback callback;
        Context context;

        public MySuccessHandler(Context context, CheckInManager.ScanDoneCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && callback != null) {
                Bundle b = msg.getData();
                if (b != null) {
                    callback.onScanned(b.getString("scancode"), b.getBoolean("alreadycheckedin", false));
                }
            }

            if (context != null) {
                new CheckinCountTask(context).execute();
            }
        }
    }

    /**
     * Reports a failed scan through onFailed with the local id, scancode and error text, then
     * refreshes the count as the success handler does.
     */
    private static class MyErrorHandler extends Handler {
        CheckInManager.ScanDoneCallback callback;
        Context context;

        public MyErrorHandler(Context context, CheckInManager.ScanDoneCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && callback != null) {
                Bundle b = msg.getData();
                if (b != null) {
                    callback.onFailed(b.getString("id"), b.getString("scancode"), b.getString("error"));
                }
            }

            if (context != null) {
                new CheckinCountTask(context).execute();
            }
        }
    }

}
