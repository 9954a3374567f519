package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's rating paths (the real server can't be had here): rating/add keeps a
 * rating/review of a speaker (speakerid) or session (sessionid) in the table "ratingreviews", one per
 * registrant (or device, udid, when anonymous): a second one answers 400 "Already rated.";
 * rating/results sums the scores of an item; rating/reviews lists its reviews (all, or the asker's own
 * when registrantid/udid is given). Reviews are "approved" unless the event's ratingsnreviewssettings
 * ask for moderation.
 */
public class RatingRoutes {

    public static void register(final StandInServer server) {
        server.route("rating/add", p -> add(server, p));
        server.route("rating/results", p -> results(server, p));
        server.route("rating/reviews", p -> reviews(server, p));
    }

    private static String itemColumn(Map<String, String> p) {
        return p.containsKey("speakerid") ? "speakerid" : "sessionid";
    }

    private static List<JSONObject> ofItem(StandInServer server, Map<String, String> p) {
        String column = itemColumn(p);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : server.rows("ratingreviews")) {
            if (row.optString("eventid").equals(p.get("eventid")) && row.optString(column).equals(p.get(column))) rows.add(row);
        }
        return rows;
    }

    private static boolean isOwn(JSONObject row, Map<String, String> p) {
        String registrant = p.getOrDefault("registrantid", "");
        if (!registrant.isEmpty()) return registrant.equals(row.optString("registrantid"));
        return !p.getOrDefault("udid", "").isEmpty() && p.get("udid").equals(row.optString("udid"));
    }

    private static Object add(StandInServer server, Map<String, String> p) throws Exception {
        for (JSONObject row : ofItem(server, p)) {
            if (isOwn(row, p)) throw new StandInServer.ApiError(400, "Already rated.");
        }
        String moderation = "0";
        for (JSONObject settings : server.rows("ratingsnreviewssettings")) {
            if (settings.optString("eventid").equals(p.get("eventid"))) {
                moderation = settings.optString(p.containsKey("speakerid") ? "speakermoderation" : "sessionmoderation", "0");
            }
        }
        JSONObject row = new JSONObject(p);
        row.put("status", "1".equals(moderation) ? "pending" : "approved");
        row.put("created", String.valueOf(System.currentTimeMillis() / 1000));
        return server.upsert("ratingreviews", row);
    }

    private static Object results(StandInServer server, Map<String, String> p) throws Exception {
        int count = 0;
        double sum = 0;
        int[] stars = new int[6];
        String own = "";
        for (JSONObject row : ofItem(server, p)) {
            if (row.optString("score").isEmpty()) continue;
            double score = Double.parseDouble(row.getString("score"));
            count++;
            sum += score;
            stars[(int) Math.max(1, Math.min(5, Math.round(score)))]++;
            if (isOwn(row, p)) own = row.getString("score");
        }
        JSONObject data = new JSONObject();
        data.put("averagerating", count == 0 ? "0" : String.valueOf(Math.round(sum / count * 10) / 10.0));
        data.put("numberofrates", String.valueOf(count));
        data.put("ownrating", own);
        for (int i = 1; i <= 5; i++) data.put("rated_" + i, String.valueOf(stars[i]));
        data.put("ratingstatus", own.isEmpty() ? "" : "rated");
        return data;
    }

    private static Object reviews(StandInServer server, Map<String, String> p) throws Exception {
        boolean ownOnly = !p.getOrDefault("registrantid", "").isEmpty() || !p.getOrDefault("udid", "").isEmpty();
        JSONArray list = new JSONArray();
        for (JSONObject row : ofItem(server, p)) {
            if (ownOnly && !isOwn(row, p)) continue;
            JSONObject ratings = new JSONObject()
                    .put("rr_id", row.optString("id"))
                    .put("rr_eventid", row.optString("eventid"))
                    .put("rr_ratingreviewstatus", row.optString("status"))
                    .put("rr_registrantid", row.optString("registrantid"))
                    .put("rr_review", row.optString("review"))
                    .put("rr_score", row.optString("score"))
                    .put("rr_" + itemColumn(p), row.optString(itemColumn(p)))
                    .put("rr_udid", row.optString("udid"))
                    .put("rr_timestampcreated", row.optString("created"));
            JSONObject registrant = new JSONObject();
            if (!"1".equals(row.optString("anonymous"))) {
                for (JSONObject reg : server.rows("registrant")) {
                    if (reg.optString("id").equals(row.optString("registrantid"))) {
                        registrant.put("reg_firstname", reg.optString("firstname")).put("reg_name", reg.optString("name"))
                                .put("reg_company", reg.optString("company")).put("reg_email", reg.optString("email"));
                    }
                }
            }
            list.put(new JSONObject().put("ratings", ratings).put("registrant", registrant));
        }
        return list;
    }
}
