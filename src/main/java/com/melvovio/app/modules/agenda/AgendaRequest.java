/*
 * executeOperation dispatches by operation id. Toggling checks the local myagenda table to choose
 * between add and delete; change posts to the server and, only on a 200 answer, mirrors the result
 * into myagenda and persprog and returns a row with the session's new state. Any other id replaces
 * myagenda with the server's list. change and reload call ApiClient.post inline, so they block the
 * calling thread until the server answers. forActivity wraps a sync of the current event in an rx
 * Observable, and the static helpers build the agenda query and format server dates and times.
 */
package com.melvovio.app.modules.agenda;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.DataSync;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationCallback;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * The agenda's server requests, run by the session screens' loaders: 100020 adds a session to my agenda or
 * removes it when it is there (myagenda/add, myagenda/delete), 100021 removes it to put the request's
 * replacement in its place, 100032 reloads my agenda (myagenda/list); the answer is the session's row with
 * "ismyagenda", or "message"/"errormessage" from the server.
 */
public class AgendaRequest implements AsyncOperationCallback {

    private final Context context;

    public AgendaRequest(Context context) {
        this.context = context;
    }

    /** Syncs my program of the current event; emits "complete" once done, else the error's text. */
    public Observable<Object> forActivity(final Activity activity) {
        // Each subscription starts its own sync. Success and failure both emit exactly one item
        // and then complete; onError is never called, so subscribers compare the item with
        // "complete".
        return Observable.create(subscriber -> DataSync.sync(activity, Event.getCurrent().getId(), new BaseRequest.RequestCallback() {
            @Override
            protected void onResponse(JSONObject response) {
                subscriber.onNext("complete");
                subscriber.onCompleted();
            }

            @Override
            protected void onNoChanges() {
                // "No changes" counts as success.
                onResponse(null);
            }

            @Override
            public void onFailure(String result) {
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }));
    }

    /** My agenda's top-level sessions, each with "ismyagenda"; callers append their ORDER BY. */
    public static String getQuery() {
        // The left join keeps every top-level session and gives '0' where no myagenda row matches;
        // a session with several myagenda rows appears once for each row.
        return "Select sessions.*, CASE WHEN myagenda.sessionid IS NULL THEN '0' ELSE '1' END AS ismyagenda from sessions"
                + " LEFT OUTER JOIN myagenda ON myagenda.sessionid == sessions.id WHERE (sessions.parentid = 0 OR sessions.parentid IS NULL)";
    }

    public static boolean isSyncAllowed() {
        return true;
    }

    public static int dp(int dp) {
        return ViewHelper.dpToPx(dp);
    }

    /** A date of the server (yyyy-MM-dd, with or without time) in the given format. */
    public static String formatDate(String date, String format) {
        // Only the first ten characters are parsed, so any time part is ignored; shorter or
        // unparsable input gives "".
        if (date == null || date.length() < 10) return "";
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date.substring(0, 10));
            return new SimpleDateFormat(format, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            return "";
        }
    }

    /** A time of the server (HH:mm or HHhmm); null when it is none. */
    public static Date parseTime(String time) {
        try {
            // "09h30" becomes "09:30" before parsing; a null time throws NullPointerException,
            // which is caught and gives null.
            return new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(time.replace("h", ":"));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "HHhmm" and its minutes as HH:mm. */
    public static String formatTime(String time, String minutes) {
        // "09h30" with "15" gives "09:15"; a time with no "h" is used whole before the colon.
        return time.split("h")[0] + ":" + minutes;
    }

    public static void trackSession(String sessionId) {
        Tracker.Analytics.track("agenda", "session", sessionId);
    }

    @Override
    public Object executeOperation(AsyncInputOperations operations) {
        AgendaRequestObject request = (AgendaRequestObject) operations.getRequestObject();
        switch (operations.getOperationId()) {
            case 100020:
                // Adds the session when it is missing from my agenda, else removes it.
                return toggle(request, request.getParameter("sessionid"), null);
            case 100021:
                // Same add-or-remove as 100020; the replacement id is only echoed back as
                // "sessionIdToAdd", so adding it is left to whoever reads the result.
                return toggle(request, request.getParameter("sessionid"), request.getReplaceSessionId());
            default:
                // Every other id, 100032 included, reloads my agenda and returns null.
                reload(request);
                return null;
        }
    }

    private DbRow toggle(AgendaRequestObject request, String sessionId, String sessionIdToAdd) {
        // The local table decides the direction: a row with a non-empty sessionid means the
        // session is in my agenda, so it gets deleted.
        boolean inAgenda = DatabaseHelper.findFirst("myagenda", "sessionid", sessionId).hasValue("sessionid");
        return change(request, sessionId, sessionIdToAdd, inAgenda);
    }

    /** Removes the request's session from my agenda as the star does (my program's tab removes any of its sessions). */
    public DbRow remove(AgendaRequestObject request) {
        // Always deletes, whatever the local table says.
        return change(request, request.getParameter("sessionid"), null, true);
    }

    private DbRow change(AgendaRequestObject request, String sessionId, String sessionIdToAdd, boolean inAgenda) {
        DbRow result = new DbRow();
        // A copy, so adding registrantid leaves the request's own parameter list as it was.
        List<NameValuePair> params = new ArrayList<NameValuePair>(request.getParameters());
        params.add(new ParcelableNameValuePair("registrantid", UserSession.getRegistrantId(context)));
        String response = ApiClient.post(inAgenda ? "myagenda/delete" : "myagenda/add", params, context);
        try {
            // A null or non-JSON answer throws and is caught below; the error text is returned and
            // the local tables are left alone.
            JSONObject answer = new JSONObject(response);
            if (answer.optInt("status") != 200) {
                result.values.put("message", answer.optString("error"));
                // Both keys carry the server's "error", or "" when the answer has none.
                result.values.put("errormessage", answer.optString("error"));
                return result;
            }
        } catch (Exception e) {
            result.values.put("errormessage", e.getMessage());
            return result;
        }
        // my agenda's tab reads my program (persprog), which the server keeps with my agenda
        if (inAgenda) {
            // The local rows are removed only after the server has confirmed; the persprog row is
            // matched on the signed-in attendee and the session.
            DatabaseHelper.delete("myagenda", "sessionid", sessionId);
            DatabaseHelper.deleteWhere("persprog", "attendeeid = ? AND sessionid = ?", new String[]{UserSession.getAttendeeId(context), sessionId});
        } else {
            ContentValues values = new ContentValues();
            values.put("sessionid", sessionId);
            values.put("registrantid", UserSession.getRegistrantId(context));
            DatabaseHelper.insert("myagenda", values);
            // The same values are reused: after the myagenda insert, registrantid is swapped for
            // attendeeid and eventid, so persprog gets sessionid, attendeeid and eventid.
            values.remove("registrantid");
            values.put("attendeeid", UserSession.getAttendeeId(context));
            values.put("eventid", Event.getCurrent().getId());
            DatabaseHelper.insert("persprog", values);
        }
        result.values.put("id", sessionId);
        // The new state: "0" after a delete, "1" after an add.
        result.values.put("ismyagenda", inAgenda ? "0" : "1");
        if (sessionIdToAdd != null) result.values.put("sessionIdToAdd", sessionIdToAdd);
        return result;
    }

    private void reload(AgendaRequestObject request) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(request.getParameters());
        params.add(new ParcelableNameValuePair("registrantid", UserSession.getRegistrantId(context)));
        try {
            // The answer is parsed before the table is cleared, so an unreadable answer or one
            // without "data" keeps the existing rows.
            JSONArray rows = new JSONObject(ApiClient.post("myagenda/list", params, context)).getJSONArray("data");
            DatabaseHelper.deleteAllRows("myagenda");
            for (int i = 0; i < rows.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("sessionid", rows.getJSONObject(i).optString("sessionid"));
                values.put("registrantid", rows.getJSONObject(i).optString("registrantid"));
                DatabaseHelper.insert("myagenda", values);
            }
        } catch (Exception e) {
            // A failure is only logged; the caller gets null either way.
            AppConfig2.Dev.log("Agenda", "my agenda not reloaded: " + e);
        }
    }
}
