/*
 * Streams the JSON answer with JsonReader, turns it into an Action and writes its tables into the
 * database. parseEvent walks the top level and takes error or data. parseData, also reached from
 * parseLoginResult, runs inside one database transaction, stores each array whose key maps to a
 * known table and stamps the event row with the timestamp. In parseEvent any read, JSON or runtime
 * failure yields Failed, and a failure inside parseData rolls back all of its writes.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.database.DatabaseSchema;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the getEvent (and login) answer as a stream and stores it:
 * {"status": 200, "data": {"action": "...", "timestamp": "...", "<table>": [rows], ...}} or
 * {"status": ..., "error": "noaccess" | "suspended" | message}. Each array goes to the table of its
 * name (rows keep their key, see JsonStore); the event's row gets the answer's timestamp.
 */
public class LoginResultParser {

    /**
     * The values that toAction maps the server's action or error string to. Failed also stands for
     * a missing stream or an unreadable answer.
     */
    public enum Action { Continue, NoAccess, Suspended, ACTIVATION, ACTIVATION_WITH_PASSWORD_RECOVERY, PASSWORD_RECOVERY, Failed }

    private final Context context;

    public LoginResultParser(Context context) {
        this.context = context;
    }

    public Action parseEvent(InputStream stream, String eventId) {
        if (stream == null) {
            return Action.Failed;
        }
        Action action = Action.Continue;
        try (JsonReader reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Top-level keys are read in order and each match overwrites action, so when both
                // error and data appear the later key decides. An unknown error string, such as a
                // plain message, falls back to Failed.
                if (name.equals("error")) {
                    action = toAction(reader.nextString(), Action.Failed);
                } else if (name.equals("data") && reader.peek() == JsonToken.BEGIN_OBJECT) {
                    action = parseData(reader, eventId);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | JSONException | RuntimeException e) {
            AppConfig2.Dev.logError("FRD_PARSE", "getEvent: " + e);
            return Action.Failed;
        }
        return action;
    }

    /** The checklogin part of an app/get answer: the logged-in user's tables. */
    public static Action parseLoginResult(Context context, JsonReader reader) throws IOException, JSONException {
        return new LoginResultParser(context).parseData(reader, Event.getInstance().getId());
    }

    private Action parseData(JsonReader reader, String eventId) throws IOException, JSONException {
        Action action = Action.Continue;
        String timestamp = null;
        // Every table write and the event update share this transaction. If reading throws,
        // endTransaction runs without setTransactionSuccessful and nothing is kept.
        DatabaseHelper.beginTransaction();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                JsonToken token = reader.peek();
                if (name.equals("action") && token == JsonToken.STRING) {
                    action = toAction(reader.nextString(), Action.Continue);
                } else if (name.equals("timestamp") && token != JsonToken.BEGIN_ARRAY) {
                    timestamp = reader.nextString();
                } else if (token == JsonToken.BEGIN_ARRAY && tableOf(name) != null) {
                    JsonStore.storeArray(tableOf(name), (JSONArray) readValue(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Both values are needed: for example, timestamp "123" with event "7" sets timestamp
            // 123 and datafromgeteventcall 1 on events row 7.
            if (timestamp != null && eventId != null) {
                ContentValues cv = new ContentValues();
                cv.put("timestamp", timestamp);
                cv.put("datafromgeteventcall", "1");
                DatabaseHelper.updateWhereArgs("events", cv, "id = ?", new String[] { eventId });
            }
            DatabaseHelper.setTransactionSuccessful();
        } finally {
            DatabaseHelper.endTransaction();
        }
        return action;
    }

    private static String tableOf(String name) {
        // metavalues is accepted without a schema lookup. Any other unknown name gets one retry
        // under StringUtils.alternateTableName.
        if (DatabaseSchema.tableColumns.containsKey(name) || name.equals("metavalues")) {
            return name;
        }
        String alternate = StringUtils.alternateTableName(name);
        return DatabaseSchema.tableColumns.containsKey(alternate) ? alternate : null;
    }

    private static Action toAction(String value, Action fallback) {
        // Matching ignores case, so "NoAccess" gives NoAccess. Any other text gives the caller's
        // fallback.
        switch (value.toLowerCase()) {
            case "continue": return Action.Continue;
            case "noaccess": return Action.NoAccess;
            case "suspended": return Action.Suspended;
            case "activation": return Action.ACTIVATION;
            case "activation_with_password_recovery": return Action.ACTIVATION_WITH_PASSWORD_RECOVERY;
            case "password_recovery": return Action.PASSWORD_RECOVERY;
            default: return fallback;
        }
    }

    /**
     * Rebuilds the value as org.json objects recursively. Booleans become "1" or "0" and numbers
     * become their text, so stored scalars are strings.
     */
    private static Object readValue(JsonReader reader) throws IOException, JSONException {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) array.put(readValue(reader));
                reader.endArray();
                return array;
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) object.put(reader.nextName(), readValue(reader));
                reader.endObject();
                return object;
            case BOOLEAN:
                return reader.nextBoolean() ? "1" : "0";
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                return reader.nextString();
        }
    }
}
