/*
 * Serves networking calls from "contactrequests" rows, each holding fromid, toid, status and
 * event. A contact is a request that accept has turned from pending to connected; cancel, deny and
 * delete drop the row. Every route resolves the caller through me, so its results depend on the
 * first row of "accounts" and on a registrant with the same e-mail.
 */
package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's networking API (networking/1.0/...): discovering people, contact requests
 * and contacts. The requests are kept in the server-only table "contactrequests" (fromid, toid, status
 * "pending" or "connected", event); the requests carry no user, so the caller is the registrant of the
 * sample account (table "accounts").
 */
public class NetworkingRoutes {

    public static void register(StandInServer server) {
        server.route("networking/1.0/contact/discover", p -> {
            String me = me(server);
            JSONArray registrants = new JSONArray();
            for (JSONObject registrant : server.rows("registrant")) {
                if (registrant.optString("id").equals(me) || !registrant.optString("eventid").equals(p.get("eventid"))) continue;
                if (!"1".equals(registrant.optString("isdiscoverable")) || "1".equals(registrant.optString("isdeleted"))) continue;
                registrants.put(new JSONObject().put("id", registrant.getString("id")));
            }
            // An event with no other discoverable, undeleted registrant answers with error 500
            // rather than an empty list.
            if (registrants.length() == 0) throw new StandInServer.ApiError(500, "No registrants found");
            return new JSONObject().put("registrants", registrants).put("interests", interests(server, p));
        });
        server.route("networking/1.0/contact/get", p -> {
            String me = me(server);
            JSONArray contacts = new JSONArray();
            for (JSONObject request : requests(server, p.get("eventid"), "connected")) {
                String other = me.equals(request.optString("fromid")) ? request.optString("toid") : me.equals(request.optString("toid")) ? request.optString("fromid") : null;
                if (other != null) contacts.put(contact(other, request));
            }
            return new JSONObject().put("contacts", contacts).put("interests", interests(server, p));
        });
        server.route("networking/1.0/contact/delete", p -> {
            String me = me(server);
            for (JSONObject request : requests(server, p.get("eventid"), "connected")) {
                if (between(request, me, p.get("registrantid")) || between(request, p.get("registrantid"), me)) return remove(server, request);
            }
            throw new StandInServer.ApiError(404, "Contact not found");
        });
        server.route("networking/1.0/contactrequest/get", p -> {
            String me = me(server);
            JSONArray incoming = new JSONArray();
            JSONArray sent = new JSONArray();
            for (JSONObject request : requests(server, p.get("eventid"), "pending")) {
                if (me.equals(request.optString("toid"))) incoming.put(contact(request.optString("fromid"), request));
                if (me.equals(request.optString("fromid"))) sent.put(contact(request.optString("toid"), request));
            }
            return new JSONObject().put("requests", incoming).put("sent", sent).put("interests", interests(server, p));
        });
        server.route("networking/1.0/contactrequest/send", p -> {
            JSONObject request = new JSONObject().put("event", p.get("eventid")).put("fromid", me(server))
                    .put("toid", p.get("registrantid")).put("status", "pending")
                    .put("dateconnected", String.valueOf(System.currentTimeMillis() / 1000));
            server.upsert("contactrequests", request, "event", "fromid", "toid");
            return new JSONObject().put("registrantid", p.get("registrantid")).put("requestid", request.getString("id"));
        });
        server.route("networking/1.0/contactrequest/cancel", p -> {
            String me = me(server);
            for (JSONObject request : requests(server, p.get("eventid"), "pending")) {
                if (between(request, me, p.get("registrantid"))) return remove(server, request);
            }
            throw new StandInServer.ApiError(404, "Request not found");
        });
        server.route("networking/1.0/contactrequest/accept", p -> {
            JSONObject request = incoming(server, p);
            server.upsert("contactrequests", request.put("status", "connected"));
            return "OK";
        });
        server.route("networking/1.0/contactrequest/deny", p -> remove(server, incoming(server, p)));
        server.route("networking/1.0/registrant/updatediscoverable", p -> {
            for (JSONObject registrant : server.rows("registrant")) {
                if (registrant.optString("id").equals(me(server))) {
                    server.upsert("registrant", registrant.put("isdiscoverable", p.get("discoverable")));
                    return "OK";
                }
            }
            throw new StandInServer.ApiError(404, "Registrant not found");
        });
    }

    /** The registrant id of the sample account. */
    private static String me(StandInServer server) {
        // Only the first account is read. When no registrant has its e-mail, the caller id is
        // empty, and it then matches no non-empty id.
        String email = server.rows("accounts").get(0).optString("email");
        for (JSONObject registrant : server.rows("registrant")) {
            if (registrant.optString("email").equalsIgnoreCase(email)) return registrant.optString("id");
        }
        return "";
    }

    private static List<JSONObject> requests(StandInServer server, String eventId, String status) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : server.rows("contactrequests")) {
            if (request.optString("event").equals(eventId) && request.optString("status").equals(status)) found.add(request);
        }
        return found;
    }

    /** A pending request to the caller, by its id. */
    private static JSONObject incoming(StandInServer server, Map<String, String> p) throws Exception {
        for (JSONObject request : requests(server, p.get("eventid"), "pending")) {
            if (request.optString("id").equals(p.get("requestid")) && request.optString("toid").equals(me(server))) return request;
        }
        throw new StandInServer.ApiError(404, "Request not found");
    }

    private static boolean between(JSONObject request, String fromId, String toId) {
        return request.optString("fromid").equals(fromId) && request.optString("toid").equals(toId);
    }

    private static String remove(StandInServer server, JSONObject request) {
        server.rows("contactrequests").remove(request);
        return "OK";
    }

    /** A contact row as the app stores it: the other registrant's id with the request's id and date. */
    private static JSONObject contact(String registrantId, JSONObject request) throws Exception {
        return new JSONObject().put("id", registrantId).put("requestid", request.optString("id"))
                .put("dateconnected", request.optString("dateconnected"));
    }

    private static JSONArray interests(StandInServer server, Map<String, String> p) {
        JSONArray interests = new JSONArray();
        if ("0".equals(p.get("showinterests"))) return interests;
        for (JSONObject interest : server.rows("interests")) {
            if (interest.optString("eventid").equals(p.get("eventid"))) interests.put(interest);
        }
        return interests;
    }
}
