package com.melvovio.app.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvovio.app.utils.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * Stores JSON objects as rows of a table: each value under the name of a column the table has (other
 * values are left out, objects and arrays as their JSON text). A row replaces the row of the same key
 * (its id, or the columns of a where clause), keeping that row's other columns; else it is inserted.
 */
public class JsonStore {

    private static Set<String> columnsOf(String table) {
        Set<String> columns = new HashSet<>();
        Cursor c = DatabaseHelper.getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return columns;
    }

    private static ContentValues toValues(JSONObject object, Set<String> columns) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!columns.contains(key)) continue;
            Object value = object.opt(key);
            values.put(key, value == null || value == JSONObject.NULL ? null : value.toString());
        }
        return values;
    }

    /** Updates the rows matching the where clause (its ? filled from the row's own columns), else inserts the row. */
    private static long storeValues(String table, ContentValues values, String whereClause, String[] whereColumns) {
        if (whereClause == null && values.getAsString("id") != null) {
            whereClause = "id = ?";
            whereColumns = new String[] { "id" };
        }
        if (whereClause != null) {
            String[] whereArgs = new String[whereColumns.length];
            for (int i = 0; i < whereColumns.length; i++) {
                whereArgs[i] = String.valueOf(values.getAsString(whereColumns[i]));
            }
            if (DatabaseHelper.updateWhereArgs(table, values, whereClause, whereArgs) > 0) {
                return 0;
            }
        }
        return DatabaseHelper.insertRow(table, values);
    }

    public static void updateRows(String table, JSONArray rows, Map<String, ContentValues> extraColumns, String whereClause, String[] whereColumns) {
        if (rows == null) return;
        Set<String> columns = columnsOf(table);
        String key = table.startsWith("tmp_") ? table.substring(4) : table;
        ContentValues extra = extraColumns == null ? null : extraColumns.get(key);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) continue;
            ContentValues values = toValues(row, columns);
            if (extra != null) values.putAll(extra);
            storeValues(table, values, whereClause, whereColumns);
        }
    }

    public static void storeRows(String table, JSONArray rows, Map<String, ContentValues> extraColumns) {
        updateRows(table, rows, extraColumns, null, null);
    }

    public static void storeArray(String table, JSONArray rows) {
        storeRows(table, rows, null);
    }

    public static void storeObject(String table, JSONObject row) {
        storeValues(table, toValues(row, columnsOf(table)), null, null);
    }

    public static void store(String table, JSONArray rows) {
        storeArray(table, rows);
    }

    public static void store(String table, JSONArray rows, String whereClause, String[] whereColumns) {
        updateRows(table, rows, null, whereClause, whereColumns);
    }

    public static void store(String table, JSONObject row) {
        storeObject(table, row);
    }

    public static void save(String table, JSONObject row) {
        storeObject(table, row);
    }

    public static void insert(String table, JSONObject row) {
        DatabaseHelper.insertRow(table, toValues(row, columnsOf(table)));
    }

    /** A registrant (a user of the event) into the registrant table. */
    public static void storeRegistrant(JSONObject registrant) {
        storeObject("registrant", registrant);
    }

    public static void store(JSONObject registrant) {
        storeRegistrant(registrant);
    }

    public static void save(JSONObject registrant) {
        storeRegistrant(registrant);
    }

    /**
     * A conversation of the user (registrantId) and its participants ([{"registrantid", "status"}]);
     * a conversation of two remembers the other one as one_on_one_registrant_id.
     */
    public static void store(JSONObject conversation, String registrantId) {
        ContentValues values = toValues(conversation, columnsOf("conversation"));
        JSONArray participants = conversation.optJSONArray("participants");
        if (participants != null) {
            String id = conversation.optString("id");
            DatabaseHelper.deleteRows("conversationparticipant", "conversationid", id);
            for (int i = 0; i < participants.length(); i++) {
                JSONObject participant = participants.optJSONObject(i);
                if (participant == null) continue;
                ContentValues row = toValues(participant, columnsOf("conversationparticipant"));
                row.put("conversationid", id);
                DatabaseHelper.insertRow("conversationparticipant", row);
                if (participants.length() == 2 && !participant.optString("registrantid").equals(registrantId)) {
                    values.put("one_on_one_registrant_id", participant.optString("registrantid"));
                }
            }
        }
        storeValues("conversation", values, null, null);
    }

    /** A conversation of the signed-in user (their registrant row). */
    public static void store(JSONObject conversation, DbRow user) {
        store(conversation, user.get("id"));
    }

    public static void storeLead(JSONObject lead) {
        storeObject("leads", lead);
    }

    /** An attendee into the attendees table; meetingAttendee marks one known from a meeting. */
    public static void storeAttendee(JSONObject attendee, boolean meetingAttendee) {
        ContentValues values = toValues(attendee, columnsOf("attendees"));
        values.put("meetingAttendee", meetingAttendee ? "1" : "0");
        storeValues("attendees", values, null, null);
    }

    public static void store(JSONObject attendee, boolean meetingAttendee) {
        storeAttendee(attendee, meetingAttendee);
    }

    public static void save(JSONObject attendee, boolean meetingAttendee) {
        storeAttendee(attendee, meetingAttendee);
    }

    /** Stores rows with their values renamed: each pair is (JSON name, column). */
    public static void save(String table, JSONArray rows, List<Pair<String, String>> fields) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) continue;
            JSONObject renamed = new JSONObject();
            try {
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    renamed.put(key, row.get(key));
                }
                for (Pair<String, String> field : fields) {
                    if (row.has(field.getFirst())) renamed.put(field.getSecond(), row.get(field.getFirst()));
                }
            } catch (Exception e) {
                AppConfig2.Dev.logError("JsonStore", e.toString());
            }
            storeObject(table, renamed);
        }
    }

    public static void importRows(String table, JSONArray rows) {
        importRows(table, rows, new ContentValues());
    }

    /** Stores rows with the given default values added. */
    public static void importRows(String table, JSONArray rows, ContentValues defaults) {
        importRows(table, rows, defaults, null, null);
    }

    /** Stores rows with the default values given for the table in a map of table name to values. */
    public static void importRows(String table, JSONArray rows, Map<String, ContentValues> tableDefaults) {
        ContentValues defaults = tableDefaults.get(table);
        importRows(table, rows, defaults == null ? new ContentValues() : defaults);
    }

    /** Stores rows with the default values added, each row's value of fromKey also going to column toColumn. */
    public static void importRows(String table, JSONArray rows, ContentValues defaults, String fromKey, String toColumn) {
        Set<String> columns = columnsOf(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) continue;
            ContentValues values = toValues(row, columns);
            values.putAll(defaults);
            if (fromKey != null && row.has(fromKey) && columns.contains(toColumn)) values.put(toColumn, row.optString(fromKey));
            storeValues(table, values, null, null);
        }
    }
}
