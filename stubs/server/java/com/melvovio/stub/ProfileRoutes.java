package com.melvovio.stub;

import org.json.JSONObject;

/**
 * Stand-in for the backend's profile paths: profile/get answers the registrant's row; profile/update (multipart)
 * changes its fields and takes its picture ("profilepicture", kept as its name and size); mood/update keeps the
 * registrant's status (one per event); interest/add adds an interest of the registrant, interest/delete
 * removes one of theirs; push/enable and push/disable keep the device's push choice per event (table pushtoken)
 * and answer the token row ("isdisabled").
 */
public class ProfileRoutes {

    public static void register(StandInServer server) {
        server.route("profile/get", p -> {
            for (JSONObject registrant : server.rows("registrant")) {
                if (registrant.optString("id").equals(p.get("registrantid"))) return registrant;
            }
            throw new StandInServer.ApiError(404, "registrant not found");
        });
        server.route("profile/update", p -> {
            for (JSONObject registrant : server.rows("registrant")) {
                if (!registrant.optString("id").equals(p.get("registrantid"))) continue;
                for (String field : new String[] { "firstname", "name", "company", "function", "email", "phonenr", "description", "country", "imageurl" }) {
                    if (p.containsKey(field)) registrant.put(field, p.get(field));
                }
                if (p.containsKey("profilepicture")) registrant.put("imageurl", "pictures/" + p.get("registrantid") + ".png").put("picture", p.get("profilepicture"));
                return "ok";
            }
            throw new StandInServer.ApiError(404, "registrant not found");
        });
        server.route("mood/update", p -> server.upsert("mood", new JSONObject().put("eventid", p.get("eventid"))
                .put("registrantid", p.get("registrantid")).put("name", p.get("mood")).put("isdeleted", "0")
                .put("timestampcreated", String.valueOf(System.currentTimeMillis() / 1000)), "eventid", "registrantid"));
        server.route("interest/add", p -> server.upsert("interests", new JSONObject().put("eventid", p.get("eventid"))
                .put("registrantid", p.get("registrantid")).put("name", p.get("interest")).put("isdeleted", "0")
                .put("timestampcreated", String.valueOf(System.currentTimeMillis() / 1000))));
        server.route("interest/delete", p -> {
            boolean removed = server.rows("interests").removeIf(r -> r.optString("id").equals(p.get("interestid"))
                    && r.optString("registrantid").equals(p.get("registrantid")));
            if (!removed) throw new StandInServer.ApiError(404, "interest not found");
            return "ok";
        });
        server.route("push/enable", p -> push(server, p, "0"));
        server.route("push/disable", p -> push(server, p, "1"));
    }

    private static JSONObject push(StandInServer server, java.util.Map<String, String> p, String disabled) throws Exception {
        JSONObject token = new JSONObject().put("eventid", p.get("eventid")).put("deviceid", p.get("deviceid")).put("isdisabled", disabled);
        if (p.containsKey("id") && !p.get("id").isEmpty()) token.put("id", p.get("id"));
        return server.upsert("pushtoken", token, "eventid", "deviceid");
    }
}
