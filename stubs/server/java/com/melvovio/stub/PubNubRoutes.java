/*
 * Reads the sample messages once at registration into shared maps, then serves every PubNub path
 * from memory under the class lock, so a publish wakes pending subscribe polls through notifyAll
 * instead of going through a real network.
 */
package com.melvovio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for PubNub's server (which can't be had here) and the backend's chat paths.
 * <p>
 * PubNub: the subset of its REST API that the PubNub SDK (4.29.2) calls, on the paths it builds from its
 * origin (the app's setting melvovio.pubnub.origin points it here): publish (GET /publish/PUB/SUB/0/CHANNEL/0/MESSAGE)
 * stores the message under a new timetoken; subscribe (GET /v2/subscribe/SUB/CHANNELS/0?tt=T) answers at once with
 * the current timetoken when T is 0, else waits (long poll, up to 20 s) for messages past T on its channels;
 * history (GET /v2/history/sub-key/SUB/channel/CHANNEL: count, reverse, start, end) returns the stored messages;
 * push add/remove channels (GET /v1/push/sub-key/SUB/devices/TOKEN?add=|remove=) keep the device's channels;
 * presence leave/heartbeat and time answer as PubNub does.
 * <p>
 * Its sample messages are in stubs/server/data/pubnub/history.json (channel: [{timetoken, message}]).
 * <p>
 * Backend: conversation/get (the event's conversations the registrant joined, with their participants),
 * conversation/add (a new conversation of the listed registrants and the signed-in one: the registrant signed in
 * last (registrant/login) or named last in conversation/get, as the backend knows its session) and conversation/leave (id, eventid: the
 * signed-in participant's status becomes "left", so conversation/get no longer lists it for them); registrant/search (the
 * event's registrants whose name or company holds the search text, for a new chat). The sample conversations are the rows of tables/conversation.json; routes/chat.json
 * first declares conversation/get as a download list of that table (so getEvent leaves it out), then this class answers it.
 */
public class PubNubRoutes {

    private static final Map<String, List<JSONObject>> messages = new HashMap<>();
    private static final Map<String, List<String>> pushChannels = new HashMap<>();
    private static final Map<String, String> sessionRegistrant = new HashMap<>();
    private static long lastTimetoken;

    public static void register(StandInServer server) throws Exception {
        File history = new File(System.getProperty("stub.data", "stubs/server/data"), "pubnub/history.json");
        JSONObject channels = new JSONObject(new String(Files.readAllBytes(history.toPath()), StandardCharsets.UTF_8));
        synchronized (PubNubRoutes.class) {
            messages.clear();
            for (String channel : channels.keySet()) {
                JSONArray list = channels.getJSONArray(channel);
                for (int i = 0; i < list.length(); i++) messages.computeIfAbsent(channel, c -> new ArrayList<>()).add(list.getJSONObject(i));
            }
        }
        // Publish and subscribe keys in the path are never checked, so any key is accepted,
        // whereas PubNub rejects keys it does not know.
        server.context("/publish/", exchange -> answer(exchange, () -> publish(segments(exchange))));
        server.context("/v2/subscribe/", exchange -> answer(exchange, () -> subscribe(segments(exchange), query(exchange))));
        server.context("/v2/history/", exchange -> answer(exchange, () -> history(segments(exchange), query(exchange))));
        server.context("/v1/push/", exchange -> answer(exchange, () -> push(segments(exchange), query(exchange))));
        // Every presence path gets this same fixed body, whatever its operation or channel;
        // PubNub's here-now and state calls answer with occupancy or state data instead.
        server.context("/v2/presence/", exchange -> answer(exchange, () -> new JSONObject().put("status", 200).put("message", "OK").put("service", "Presence")));
        server.context("/time/", exchange -> answer(exchange, () -> new JSONArray().put(nextTimetoken())));

        server.route("conversation/get", p -> {
            sessionRegistrant.put(p.get("eventid"), p.get("registrantid"));
            JSONArray list = new JSONArray();
            for (JSONObject conversation : server.rows("conversation")) {
                if (conversation.optString("eventid").equals(p.get("eventid")) && (joined(conversation, p.get("registrantid")) || "1".equals(conversation.optString("public")))) {
                    list.put(conversation);
                }
            }
            return list;
        });
        server.route("conversation/add", p -> {
            JSONObject conversation = new JSONObject();
            for (String column : new String[] {"eventid", "pubnubchannelid", "name", "imageurl"}) {
                if (p.containsKey(column)) conversation.put(column, p.get(column));
            }
            conversation.put("lastmessagedate", "0");
            conversation.put("public", "0");
            JSONArray participants = new JSONArray();
            JSONArray registrants = new JSONArray(p.getOrDefault("registrants", "[]"));
            String me = sessionRegistrant.get(p.get("eventid"));
            if (me != null) participants.put(new JSONObject().put("registrantid", me).put("status", "joined"));
            for (int i = 0; i < registrants.length(); i++) {
                String id = registrants.get(i).toString();
                if (!id.equals(me)) participants.put(new JSONObject().put("registrantid", id).put("status", "joined"));
            }
            conversation.put("participants", participants);
            return server.upsert("conversation", conversation);
        });
        server.route("registrant/search", p -> {
            String search = p.getOrDefault("search", "").toLowerCase(java.util.Locale.ROOT);
            JSONArray found = new JSONArray();
            for (JSONObject row : server.rows("registrant")) {
                String text = (row.optString("firstname") + " " + row.optString("name") + " " + row.optString("company")).toLowerCase(java.util.Locale.ROOT);
                if (row.optString("eventid").equals(p.get("eventid")) && text.contains(search)) found.put(row);
            }
            return new JSONObject().put("registrants", found);
        });
        server.route("conversation/leave", p -> {
            String me = sessionRegistrant.get(p.get("eventid"));
            for (JSONObject conversation : server.rows("conversation")) {
                if (!conversation.optString("id").equals(p.get("id"))) continue;
                JSONArray participants = conversation.getJSONArray("participants");
                for (int i = 0; i < participants.length(); i++) {
                    JSONObject participant = participants.getJSONObject(i);
                    if (participant.optString("registrantid").equals(me)) participant.put("status", "left");
                }
                server.upsert("conversation", conversation);
                return conversation;
            }
            throw new StandInServer.ApiError(404, "Unknown conversation");
        });
    }

    /** The backend's session of the event: the registrant signed in (registrant/login). */
    static void signedIn(String eventId, String registrantId) {
        sessionRegistrant.put(eventId, registrantId);
    }

    private static boolean joined(JSONObject conversation, String registrantId) throws Exception {
        JSONArray participants = conversation.optJSONArray("participants");
        for (int i = 0; participants != null && i < participants.length(); i++) {
            JSONObject participant = participants.getJSONObject(i);
            if (participant.optString("registrantid").equals(registrantId) && "joined".equals(participant.optString("status"))) return true;
        }
        return false;
    }

    // ---- PubNub

    private static synchronized long nextTimetoken() {
        lastTimetoken = Math.max(System.currentTimeMillis() * 10000, lastTimetoken + 1);
        return lastTimetoken;
    }

    /** publish/PUB/SUB/0/CHANNEL/0/MESSAGE */
    private static Object publish(String[] path) throws Exception {
        long timetoken;
        synchronized (PubNubRoutes.class) {
            timetoken = nextTimetoken();
            Object message = new JSONArray("[" + path[7] + "]").get(0);
            messages.computeIfAbsent(path[5], c -> new ArrayList<>()).add(new JSONObject().put("timetoken", timetoken).put("message", message));
            PubNubRoutes.class.notifyAll();
        }
        return new JSONArray().put(1).put("Sent").put(String.valueOf(timetoken));
    }

    /** v2/subscribe/SUB/CHANNELS/0 */
    private static Object subscribe(String[] path, Map<String, String> query) throws Exception {
        String[] channels = path[4].split(",");
        long since = Long.parseLong(query.getOrDefault("tt", "0"));
        JSONArray found = new JSONArray();
        long timetoken;
        synchronized (PubNubRoutes.class) {
            if (since == 0) {
                timetoken = nextTimetoken();
            } else {
                // A poll with no new message ends after 20 seconds here, while PubNub holds
                // subscribe requests open for several minutes.
                long until = System.currentTimeMillis() + 20000;
                timetoken = since;
                while (true) {
                    for (String channel : channels) {
                        for (JSONObject entry : messages.getOrDefault(channel, new ArrayList<>())) {
                            long entryTimetoken = entry.getLong("timetoken");
                            if (entryTimetoken <= since) continue;
                            timetoken = Math.max(timetoken, entryTimetoken);
                            JSONObject envelope = new JSONObject().put("a", "1").put("f", 0).put("k", path[3])
                                    .put("c", channel).put("b", channel).put("d", entry.get("message"))
                                    .put("p", new JSONObject().put("t", String.valueOf(entryTimetoken)).put("r", 1));
                            found.put(envelope);
                        }
                    }
                    long left = until - System.currentTimeMillis();
                    if (found.length() > 0 || left <= 0) break;
                    try {
                        PubNubRoutes.class.wait(left);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        return new JSONObject().put("t", new JSONObject().put("t", String.valueOf(timetoken)).put("r", 1)).put("m", found);
    }

    /** v2/history/sub-key/SUB/channel/CHANNEL: with start only and reverse, the messages after start (oldest first). */
    private static synchronized Object history(String[] path, Map<String, String> query) throws Exception {
        long start = Long.parseLong(query.getOrDefault("start", "-1"));
        long end = Long.parseLong(query.getOrDefault("end", "-1"));
        boolean reverse = Boolean.parseBoolean(query.getOrDefault("reverse", "false"));
        // The count is used as given with no upper bound, unlike PubNub, which caps history at 100
        // messages per call.
        int count = Integer.parseInt(query.getOrDefault("count", "100"));
        List<JSONObject> selected = new ArrayList<>();
        for (JSONObject entry : messages.getOrDefault(path[6], new ArrayList<>())) {
            long timetoken = entry.getLong("timetoken");
            boolean keep;
            if (start >= 0 && end >= 0) keep = timetoken < start && timetoken >= end;
            else if (start >= 0) keep = reverse ? timetoken > start : timetoken < start;
            else keep = end < 0 || timetoken >= end;
            if (keep) selected.add(entry);
        }
        if (selected.size() > count) {
            selected = reverse ? selected.subList(0, count) : selected.subList(selected.size() - count, selected.size());
        }
        JSONArray list = new JSONArray();
        boolean withTimetoken = Boolean.parseBoolean(query.getOrDefault("include_token", "false"));
        for (JSONObject entry : selected) list.put(withTimetoken ? entry : entry.get("message"));
        long first = selected.isEmpty() ? 0 : selected.get(0).getLong("timetoken");
        long last = selected.isEmpty() ? 0 : selected.get(selected.size() - 1).getLong("timetoken");
        return new JSONArray().put(list).put(first).put(last);
    }

    /** v1/push/sub-key/SUB/devices/TOKEN[/remove]?add=|remove= */
    private static synchronized Object push(String[] path, Map<String, String> query) throws Exception {
        // Devices are keyed by token alone and the push type parameter is ignored, whereas PubNub
        // requires a type and keeps registrations per push service.
        List<String> channels = pushChannels.computeIfAbsent(path[6], d -> new ArrayList<>());
        if (path.length > 7) channels.clear();
        for (String channel : query.getOrDefault("add", "").split(",")) {
            if (!channel.isEmpty() && !channels.contains(channel)) channels.add(channel);
        }
        for (String channel : query.getOrDefault("remove", "").split(",")) channels.remove(channel);
        return new JSONArray().put(1).put("Modified Channels");
    }

    /** The device's channels for push (what push add/remove left). */
    public static synchronized List<String> pushChannels(String device) {
        return new ArrayList<>(pushChannels.getOrDefault(device, new ArrayList<>()));
    }

    // ---- HTTP

    private static String[] segments(HttpExchange exchange) {
        String[] raw = exchange.getRequestURI().getRawPath().split("/");
        String[] path = new String[raw.length];
        for (int i = 0; i < raw.length; i++) path[i] = decode(raw[i]);
        return path;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private interface Answer {
        Object get() throws Exception;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        int status = 200;
        Object body;
        try {
            body = answer.get();
        } catch (Exception e) {
            // Any failure, such as a missing path segment or a malformed number, becomes status
            // 400 with the exception text, while PubNub's status codes and error bodies vary with
            // the error.
            status = 400;
            body = "[0,\"" + e + "\"]";
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
