package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Stand-in for the backend's attendee search ("attendees/search": the event's attendees whose name,
 * company or e-mail contains the search text), over the attendees rows of the stand-in server.
 */
public class AttendeesRoutes {

    public static void register(StandInServer server) {
        server.route("attendees/search", p -> {
            String search = p.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (JSONObject row : server.rows("attendees")) {
                if (!row.optString("eventid").equals(p.get("eventid"))) continue;
                String text = (row.optString("firstname") + " " + row.optString("name") + " " + row.optString("company") + " " + row.optString("email")).toLowerCase(Locale.ROOT);
                if (text.contains(search)) found.put(row);
            }
            return new JSONObject().put("attendees", found);
        });
    }
}
