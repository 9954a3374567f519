/*
 * Moves note rows between the local "note" table and the remote notes service, doing each network
 * exchange on a new background thread started by one of the static entry points. Uploads read rows
 * and turn the plural local type into a singular object name. Downloads parse the server's "notes"
 * array and upsert each entry by guid, turning the object name back into a plural type plus a
 * module type id. No entry point waits for its thread, so only fetchNotesWithListener reports
 * completion, through GetNotesListener.
 */
package com.melvovio.app.modules.notes;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotesApi {
    public static void sendNotes(Context ctx) {
        new SendThread(ctx).start();
    }

    public static void syncNotes(Context ctx) {
        new SyncThread(ctx).start();
    }

    public static void removeNote(Context ctx, DbRow note) {
        new RemoveThread(ctx, note).start();
    }

    public static void addNote(Context ctx, String userId, DbRow note) {
        new AddThread(ctx, userId, note).start();
    }

    public static void fetchNotes(Context ctx, String userId) {
        // Passes a null listener, so nothing is told when this fetch ends.
        fetchNotesWithListener(ctx, userId, null);
    }

    public static void fetchNotesWithListener(Context ctx, String userId,
            GetNotesListener listener) {
        // A null user id returns at once without starting a thread, and a listener passed here is
        // then never called.
        if (userId == null) {
            return;
        }
        new GetThread(ctx, userId, listener).start();
    }

    /**
     * Completion callback for a fetch; GetThread calls it on its own background thread, not the
     * main thread, and also after failed requests or parse errors.
     */
    public static interface GetNotesListener {
        public void onNotesFetched();
    }

    /**
     * Uploads every local note in a single "sendNote" request, tagged with the session email.
     */
    private static class SendThread extends Thread {
        private Context ctx;

        public SendThread(Context context) {
            ctx = context;
        }

        public void run() {
            super.run();

            List<DbRow> notes = DatabaseHelper.queryAllRows("note");
            JSONArray arr = new JSONArray();

            try {
                JSONObject obj;

                for (DbRow note : notes) {
                    String type = note.getValue("type", "note");
                    // Local types are plural while the upload uses singular names, so a trailing
                    // "s" is cut: "speakers" becomes "speaker". "attendees" is left unchanged, and
                    // a row without a type is sent as "note".
                    if (type.endsWith("s") && !type.equals("attendees")) {
                        type = type.substring(0, type.length() - 1);
                    }

                    obj = new JSONObject();
                    obj.put("noteDescription", note.getValue("text"));
                    obj.put("noteTitle", note.getValue("title"));
                    obj.put("object", type);
                    // Rows without a typeid send "0".
                    obj.put("objectid", note.getValue("typeid", "0"));

                    arr.put(obj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email",
                    UserSession.getEmail(ctx.getApplicationContext())));
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            params.add(new BasicNameValuePair("notes", arr.toString()));

            String result = ApiClient.post("sendNote", params, ctx);
            result = result + "";
        }
    }

    /**
     * Downloads one user's notes from "getNotes" and stores each one in the local table.
     */
    private static class GetThread extends Thread {
        private Context ctx;
        private String userId;
        private GetNotesListener listener;

        public GetThread(Context context, String userId, GetNotesListener l) {
            ctx = context;
            this.userId = userId;
            listener = l;
        }

        private void saveNote(JSONObject json) {
            ContentValues values = new ContentValues();

            String id;
            // New ids continue the numeric sequence because "id +0" sorts numerically: with ids
            // "2", "9" and "10" the last row is "10" and the next id is "11", and an empty table
            // starts at "1". A non-numeric id makes Integer.valueOf throw, which ends the loop in
            // run.
            if (DatabaseHelper.countRows("note") == 0)
                id = "1";
            else {
                DbRow lastRow = DatabaseHelper
                        .findRowOrdered("note", "id +0 DESC");
                id = String.valueOf(Integer.valueOf(lastRow.getValue("id"))
                        + 1);
            }

            String type = json.optString("object");
            // Reverses the upload singularising: "speaker" becomes "speakers", while "catalog" and
            // types already ending in "s" stay as they are; "agenda" becomes "agendas" and then
            // "sessions".
            if (!type.equals("catalog") && !type.endsWith("s")) {
                type = type + "s";
            }
            if (type.equals("agendas")) {
                type = "sessions";
            }

            values.put("id", id);
            values.put("type", type);
            values.put("typeid", json.optString("objectid"));
            values.put("guid", json.optString("guid"));
            values.put("eventid", json.optString("eventid"));
            values.put("venueid", json.optString("venueid"));
            values.put("title", json.optString("title"));
            values.put("text", json.optString("message"));
            values.put("displaytitle", json.optString("displaytitle"));

            // Types not listed here, such as "catalog" or "notes", keep module type "0"; sessions
            // use "107" when that feature flag is on and "10" otherwise.
            String moduleTypeId = "0";
            if (type != null) {
                if (type.equals("exhibitors")) {
                    moduleTypeId = "2";
                } else if (type.equals("sessions")) {
                    moduleTypeId = FeatureFlags.isEnabled("107") ? "107"
                            : "10";
                } else if (type.equals("sponsors")) {
                    moduleTypeId = "19";
                } else if (type.equals("speakers")) {
                    moduleTypeId = "40";
                } else if (type.equals("attendees")) {
                    moduleTypeId = "14";
                } else if (type.equals("registrant")
                        || type.equals("registrants")) {
                    moduleTypeId = "100";
                }
            }

            values.put("moduletypeid", moduleTypeId);

            String condition = "guid == ?";
            List<DbRow> existingNotes = DatabaseHelper
                    .queryRaw("SELECT * FROM note WHERE " + condition,
                            new String[] { values.getAsString("guid") });
            // Matching is by guid: a known guid updates the row in place, with the id removed
            // first so the existing row keeps its own id. The freshly computed id is only used for
            // inserts.
            if (existingNotes.size() > 0) {
                values.remove("id");
                DatabaseHelper.updateWhereArgs("note", values, "guid =?",
                        new String[] { values.getAsString("guid") });
            } else {
                DatabaseHelper.insertRow("note", values);
            }
        }

        public void run() {
            super.run();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            params.add(new BasicNameValuePair("userid", userId));

            String result = ApiClient.post("getNotes", params, ctx);

            try {
                // Any failure here, such as a missing "notes" key, a non-JSON result or a bad
                // entry, skips the rest of the array, but rows saved before it stay.
                JSONArray arr = new JSONObject(result).getJSONArray("notes");
                for (int i = 0, c = arr.length(); i < c; i++) {
                    saveNote(arr.getJSONObject(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called whether or not the fetch succeeded.
            if (listener != null) listener.onNotesFetched();
        }
    }

    /**
     * Asks the server to delete a note by its guid; the local row is not touched here.
     */
    private static class RemoveThread extends Thread {
        private Context ctx;
        private DbRow note;

        public RemoveThread(Context context, DbRow note) {
            ctx = context;
            this.note = note;
        }

        public void run() {
            super.run();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            params.add(new BasicNameValuePair("guid", note.getValue("guid")));

            ApiClient.post("removeNote", params, ctx);
        }
    }

    /**
     * Uploads a single note through "addNote" with its object link, title, text, guid, user,
     * email, event and venue.
     */
    private static class AddThread extends Thread {
        private Context ctx;
        private String userId;
        private DbRow note;

        public AddThread(Context context, String userId, DbRow note) {
            ctx = context;
            this.userId = userId;
            this.note = note;
        }

        public void run() {
            super.run();

            String type = note.getValue("type", "note");
            // Same singular-name rule as SendThread, so "exhibitors" is sent as "exhibitor".
            if (type.endsWith("s") && !type.equals("attendees")) {
                type = type.substring(0, type.length() - 1);
            }
            if (type.equals("notes")) {
                type = "note";
            }

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            params.add(new BasicNameValuePair("objectid", note.getValue(
                    "typeid", "0")));
            params.add(new BasicNameValuePair("object", type));
            params.add(new BasicNameValuePair("title", note.getValue("title")));
            params.add(new BasicNameValuePair("message", note.getValue("text")));
            params.add(new BasicNameValuePair("guid", note.getValue("guid")));
            params.add(new BasicNameValuePair("userid", userId));
            params.add(new BasicNameValuePair("email",
                    UserSession.getEmail(ctx.getApplicationContext())));
            // Missing eventid, venueid or typeid values are sent as "0".
            params.add(new BasicNameValuePair("eventid", note.getValue(
                    "eventid", "0")));
            params.add(new BasicNameValuePair("venueid", note.getValue(
                    "venueid", "0")));
            ApiClient.post("addNote", params, ctx);
        }
    }

    /**
     * Re-sends every local note through AddThread, using the session's user id.
     */
    private static class SyncThread extends Thread {
        private Context ctx;

        public SyncThread(Context context) {
            ctx = context;
        }

        public void run() {
            super.run();

            String userId = UserSession.getUserId(ctx);
            List<DbRow> notes = DatabaseHelper.queryAllRows("note");
            // run is called directly rather than start, so the uploads happen one after another on
            // this sync thread instead of each on a thread of its own.
            for (DbRow note : notes) {
                (new AddThread(ctx, userId, note)).run();
            }
        }
    }
}
