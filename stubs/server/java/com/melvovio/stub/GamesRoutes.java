package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backend's leaderboard and scavenger hunt paths (part of the stand-in server):
 * leaderboard/getresults ranks the rows of "leaderboardresults" by points (the top three and a page
 * from "offset", or the rows around the registrant), registrant/get answers a registrant of "registrant"; scavengerhunt/add keeps a
 * scan in "huntscans" (its event under "huntevent", so the event download does not carry it) stamped with
 * the time, scavengerhunt/get gives the event's scans stamped after "lastsynctimestamp".
 */
public class GamesRoutes {

    public static void register(StandInServer server) {
        server.route("leaderboard/getresults", p -> {
            List<JSONObject> ranked = new ArrayList<>(server.rows("leaderboardresults"));
            ranked.sort((a, b) -> b.optInt("points") - a.optInt("points"));
            // the top three, then "limit" rows past "offset"; without an offset the rows around the registrant
            int from = 3, to = 13;
            if (p.containsKey("offset")) {
                from = Math.max(3, Integer.parseInt(p.get("offset")));
                to = from + Integer.parseInt(p.getOrDefault("limit", "25"));
            } else {
                for (int i = 0; i < ranked.size(); i++) {
                    if (!ranked.get(i).optString("registrantid").equals(p.get("registrantid"))) continue;
                    from = i < 13 ? 3 : i - 10;
                    to = i < 3 ? 28 : i + 11;
                }
            }
            JSONArray page = new JSONArray();
            for (int i = 0; i < ranked.size() && i < to; i++) {
                if (i < 3 || i >= from) page.put(new JSONObject(ranked.get(i).toString()).put("position", String.valueOf(i + 1)));
            }
            return page;
        });
        server.route("registrant/get", p -> {
            for (JSONObject registrant : server.rows("registrant")) {
                if (registrant.optString("id").equals(p.get("registrantid"))) return registrant;
            }
            throw new StandInServer.ApiError(404, "Registrant not found");
        });
        server.route("scavengerhunt/add", p -> {
            JSONObject scan = new JSONObject(p);
            scan.put("huntevent", scan.remove("eventid"));
            scan.put("timestamplastupdate", String.valueOf(System.currentTimeMillis()));
            return server.upsert("huntscans", scan, "huntevent", "catalogid", "userid", "email");
        });
        server.route("scavengerhunt/get", p -> {
            long since = Long.parseLong(p.getOrDefault("lastsynctimestamp", "0"));
            JSONArray scans = new JSONArray();
            for (JSONObject scan : server.rows("huntscans")) {
                if (scan.optString("huntevent").equals(p.get("eventid")) && scan.optLong("timestamplastupdate") > since) {
                    scans.put(new JSONObject(scan.toString()).put("eventid", scan.opt("huntevent")));
                }
            }
            return scans;
        });
    }
}
