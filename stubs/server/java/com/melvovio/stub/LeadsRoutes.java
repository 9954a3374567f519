/*
 * Lead and check-in routes over the server's rows: lead/add and the check-in routes find a
 * registrant by badge code, then upsert a row. lastActions replays "checkins" for one parent and
 * keeps the last row in table order for each registrant. Check-out-all, the alreadycheckedin flag
 * and the in-count all read from it.
 */
package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's lead and check-in paths (lead scanning and tracking, check-in):
 * lead/add links a scanned code to the registrant whose badge code it is ("other" when no registrant has it)
 * and keeps the lead; lead/get lists the event's leads; lead/mail takes a valid address and keeps the request
 * in the table leadmails. checkin/checkinRegistrant and checkin/checkoutRegistrant add a check-in / check-out
 * of a known badge code to a parent (event or session), checkin/checkoutAllRegistrants checks out everybody
 * checked in there, checkin/delete removes one, checkin/checkincount counts them per event and session.
 */
public class LeadsRoutes {

    public static void register(StandInServer server) {
        server.route("lead/add", p -> {
            JSONObject data = new JSONObject();
            JSONObject registrant = registrantByCode(server, p.get("eventid"), p.get("leadcode"));
            JSONObject lead = new JSONObject().put("id", p.get("guid")).put("guid", p.get("guid")).put("eventid", p.get("eventid"))
                    .put("userid", p.get("userid")).put("scannedcode", p.get("leadcode")).put("isdeleted", "0").put("deleted", "0")
                    .put("synced", "1").put("timestampcreated", p.getOrDefault("timestampcreated", now()));
            if (registrant != null) {
                lead.put("scannedregistrantid", registrant.getString("id"));
                data.put("table", "registrant").put("registrant", registrant);
            } else {
                data.put("table", "other");
            }
            server.upsert("leads", lead, "guid");
            return data;
        });
        server.route("lead/get", p -> {
            JSONArray leads = new JSONArray();
            for (JSONObject lead : server.rows("leads")) {
                if (lead.optString("eventid").equals(p.get("eventid"))) leads.put(lead);
            }
            return leads;
        });
        server.route("lead/mail", p -> {
            String email = p.getOrDefault("email", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StandInServer.ApiError(400, "invalid email");
            return server.upsert("leadmails", new JSONObject(p));
        });
        server.route("checkin/checkinRegistrant", p -> scan(server, p, "checkin"));
        server.route("checkin/checkoutRegistrant", p -> scan(server, p, "checkout"));
        server.route("checkin/checkoutAllRegistrants", p -> {
            int count = 0;
            for (Map.Entry<String, JSONObject> last : lastActions(server, p.get("parenttype"), p.get("parentid")).entrySet()) {
                if (!last.getValue().optString("action").equals("checkin")) continue;
                add(server, last.getValue(), "checkout", p.get("timestamp"));
                count++;
            }
            return new JSONObject().put("count", count);
        });
        server.route("checkin/delete", p -> {
            int before = server.rows("checkins").size();
            server.rows("checkins").removeIf(r -> r.optString("id").equals(p.get("id")));
            return new JSONObject().put("deleted", before - server.rows("checkins").size());
        });
        server.route("checkin/checkincount", p -> {
            Map<String, int[]> counts = new LinkedHashMap<>();
            for (JSONObject checkin : server.rows("checkins")) {
                if (!checkin.optString("eventid").equals(p.get("eventid"))) continue;
                String parent = checkin.optString("parenttype") + ":" + checkin.optString("parentid");
                if (!counts.containsKey(parent)) counts.put(parent, new int[3]);
                counts.get(parent)[checkin.optString("action").equals("checkin") ? 0 : 1]++;
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, int[]> count : counts.entrySet()) {
                String[] parent = count.getKey().split(":", 2);
                int in = 0;
                for (JSONObject last : lastActions(server, parent[0], parent[1]).values()) {
                    if (last.optString("action").equals("checkin")) in++;
                }
                JSONObject row = new JSONObject().put("id", count.getKey()).put("eventid", p.get("eventid"))
                        .put("checkincount", count.getValue()[0]).put("checkoutcount", count.getValue()[1]).put("incount", in);
                if (parent[0].equals("session")) row.put("sessionid", parent[1]);
                rows.put(row);
            }
            return rows;
        });
    }

    private static JSONObject scan(StandInServer server, Map<String, String> p, String action) throws Exception {
        JSONObject registrant = null;
        for (JSONObject row : server.rows("registrant")) {
            if (row.optString("scancode").equals(p.get("scancode"))) registrant = row;
        }
        if (registrant == null) throw new StandInServer.ApiError(400, "RESULT_INVALID_REGISTRANT");
        // Read before the new row is added, so alreadycheckedin compares against the previous
        // action and not the one just written.
        JSONObject last = lastActions(server, p.get("parenttype"), p.get("parentid")).get(registrant.getString("id"));
        JSONObject checkin = add(server, new JSONObject().put("registrantid", registrant.getString("id"))
                .put("scancode", p.get("scancode")).put("parenttype", p.get("parenttype")).put("parentid", p.get("parentid"))
                .put("eventid", registrant.optString("eventid")), action, p.get("timestamp"));
        checkin = new JSONObject(checkin.toString());
        if (last != null && last.optString("action").equals(action)) checkin.put("alreadycheckedin", 1);
        return new JSONObject().put("registrant", registrant).put(action, checkin);
    }

    private static JSONObject add(StandInServer server, JSONObject of, String action, String timestamp) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[] { "registrantid", "scancode", "parenttype", "parentid", "eventid" }) row.put(key, of.opt(key));
        row.put("action", action).put("ischeckin", action.equals("checkin") ? "1" : "0").put("deleted", "0")
                .put("timestamp", timestamp).put("time", String.valueOf(System.currentTimeMillis()))
                .put("ctime", String.valueOf(System.currentTimeMillis()));
        return server.upsert("checkins", row);
    }

    /** The latest check-in or check-out of each registrant at the parent, by registrant id. */
    private static Map<String, JSONObject> lastActions(StandInServer server, String parentType, String parentId) {
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject checkin : new ArrayList<>(server.rows("checkins"))) {
            if (checkin.optString("parenttype").equals(parentType) && checkin.optString("parentid").equals(parentId)) {
                last.put(checkin.optString("registrantid"), checkin);
            }
        }
        return last;
    }

    /**
     * A code matches a registrant of the event either as its scancode or, ignoring case, as "usr"
     * followed by it; e.g. scancode "A12" matches "A12" and "USRa12". Registrants with an empty
     * scancode never match.
     */
    private static JSONObject registrantByCode(StandInServer server, String eventId, String code) {
        List<JSONObject> rows = server.rows("registrant");
        for (JSONObject row : rows) {
            String scancode = row.optString("scancode");
            if (row.optString("eventid").equals(eventId) && !scancode.isEmpty()
                    && (scancode.equals(code) || ("usr" + scancode).equalsIgnoreCase(code))) return row;
        }
        return null;
    }

    private static String now() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date());
    }
}
