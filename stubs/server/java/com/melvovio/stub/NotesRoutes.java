package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's notes paths (part of the stand-in server): a user's notes kept by guid
 * in the table "usernotes"; notes sent by e-mail are kept in "sentnotes" (no mail goes out here).
 */
public class NotesRoutes {

    public static void register(StandInServer server) {
        server.route("getNotes", p -> {
            JSONArray notes = new JSONArray();
            for (JSONObject note : server.rows("usernotes")) {
                if (note.optString("userid").equals(p.get("userid"))) notes.put(note);
            }
            JSONObject data = new StandInServer.TopLevel();
            return data.put("notes", notes);
        });
        server.route("addNote", p -> server.upsert("usernotes", new JSONObject(p), "guid"));
        server.route("removeNote", p -> {
            int before = server.rows("usernotes").size();
            server.rows("usernotes").removeIf(note -> note.optString("guid").equals(p.get("guid")));
            return new JSONObject().put("deleted", before - server.rows("usernotes").size());
        });
        server.route("sendNote", p -> {
            if (p.get("email") == null || p.get("email").isEmpty()) throw new StandInServer.ApiError(400, "No e-mail address");
            JSONObject mail = new JSONObject().put("email", p.get("email")).put("notes", new JSONArray(p.get("notes")));
            return server.upsert("sentnotes", mail);
        });
    }
}
