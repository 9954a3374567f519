package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the backend's agenda and session registration paths (the real server can't be had here):
 * a registrant's sessions are rows of the server-only table "agendaregistrations" (eventid, registrantid, sessionid). myagenda/add and
 * session/register add one, refused with 400 "This session has reached its maximum capacity" when the
 * session's maximumcapacity (if set) is taken; myagenda/delete and session/unregister remove it;
 * myagenda/list gives the registrant's rows of the event. The registrant's program (persprog: sessionid, attendeeid) follows
 * these changes.
 */
public class AgendaRoutes {

    public static void register(final StandInServer server) {
        server.route("myagenda/add", p -> add(server, p));
        server.route("session/register", p -> add(server, p));
        server.route("myagenda/delete", p -> delete(server, p));
        server.route("session/unregister", p -> delete(server, p));
        server.route("myagenda/list", p -> {
            JSONArray rows = new JSONArray();
            synchronized (server) {
                for (JSONObject row : server.rows("agendaregistrations")) {
                    if (row.optString("eventid").equals(p.get("eventid")) && row.optString("registrantid").equals(p.get("registrantid"))) rows.put(row);
                }
            }
            return rows;
        });
    }

    private static Object add(StandInServer server, Map<String, String> p) throws Exception {
        synchronized (server) {
            int capacity = 0, taken = 0;
            for (JSONObject session : server.rows("sessions")) {
                if (session.optString("id").equals(p.get("sessionid"))) capacity = session.optInt("maximumcapacity", 0);
            }
            for (JSONObject row : server.rows("agendaregistrations")) {
                if (row.optString("sessionid").equals(p.get("sessionid")) && !row.optString("registrantid").equals(p.get("registrantid"))) taken++;
            }
            if (capacity > 0 && taken >= capacity) throw new StandInServer.ApiError(400, "This session has reached its maximum capacity");
            if (server.rows("persprog").stream().noneMatch(row -> isRow(row, p))) {
                server.upsert("persprog", new JSONObject().put("eventid", p.get("eventid")).put("attendeeid", p.get("registrantid")).put("sessionid", p.get("sessionid")));
            }
            return server.upsert("agendaregistrations", new JSONObject().put("eventid", p.get("eventid")).put("registrantid", p.get("registrantid"))
                    .put("sessionid", p.get("sessionid")), "eventid", "registrantid", "sessionid");
        }
    }

    private static Object delete(StandInServer server, Map<String, String> p) throws Exception {
        synchronized (server) {
            int before = server.rows("agendaregistrations").size();
            server.rows("agendaregistrations").removeIf(row -> row.optString("sessionid").equals(p.get("sessionid"))
                    && row.optString("registrantid").equals(p.get("registrantid")));
            server.rows("persprog").removeIf(row -> isRow(row, p));
            return new JSONObject().put("deleted", before - server.rows("agendaregistrations").size());
        }
    }

    /** The registrant's row of the session in my program (persprog, which the event's download brings). */
    private static boolean isRow(JSONObject row, Map<String, String> p) {
        return row.optString("sessionid").equals(p.get("sessionid")) && row.optString("attendeeid").equals(p.get("registrantid"));
    }
}
