package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the backend's ask-a-question paths (the real server can't be had here): question/add keeps a
 * question (description) of a registrant about a session (sessionid) or speaker (speakerid) of the event in the
 * table "question" under the app's column names, asked by the registrant's name and company unless anonymous;
 * question/get lists the event's questions of that session or speaker that are not deleted.
 */
public class QuestionsRoutes {

    public static void register(final StandInServer server) {
        server.route("question/add", p -> add(server, p));
        server.route("question/get", p -> get(server, p));
    }

    private static Object add(StandInServer server, Map<String, String> p) throws Exception {
        boolean anonymous = "1".equals(p.get("anonymous"));
        JSONObject row = new JSONObject()
                .put("eventid", p.get("eventid"))
                .put("question_sessionid", p.getOrDefault("sessionid", ""))
                .put("question_speakerid", p.getOrDefault("speakerid", ""))
                .put("question_registrantid", p.getOrDefault("registrantid", ""))
                .put("question_description", p.get("description"))
                .put("question_anonymous", anonymous ? "1" : "0")
                .put("question_askedbyname", "")
                .put("question_askedbycompany", "")
                .put("question_isanswered", "0")
                .put("question_isdeleted", "0")
                .put("question_timestampcreated", String.valueOf(System.currentTimeMillis() / 1000));
        for (JSONObject registrant : server.rows("registrant")) {
            if (!anonymous && registrant.optString("id").equals(p.get("registrantid"))) {
                row.put("question_askedbyname", (registrant.optString("firstname") + " " + registrant.optString("name")).trim())
                        .put("question_askedbycompany", registrant.optString("company"));
            }
        }
        return server.upsert("question", row);
    }

    private static Object get(StandInServer server, Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject row : server.rows("question")) {
            if (row.optString("eventid").equals(p.get("eventid"))
                    && row.optString("question_sessionid").equals(p.getOrDefault("sessionid", ""))
                    && row.optString("question_speakerid").equals(p.getOrDefault("speakerid", ""))
                    && !"1".equals(row.optString("question_isdeleted"))) list.put(row);
        }
        return list;
    }
}
