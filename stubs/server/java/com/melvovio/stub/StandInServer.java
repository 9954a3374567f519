package com.melvovio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (which can't be had here): a small HTTP server on 127.0.0.1
 * answering the API paths the app calls from the sample event in stubs/server/data, in the backend's
 * form {"status": 200, "data": ...} / {"status": 304} / {"status": 4xx, "error": "..."}.
 * <p>
 * Data: stubs/server/data/tables/TABLE.json (and TABLE.AREA.json) hold the rows of a table (JSON objects; "id" is the key).
 * Everything posted is kept in memory, so the next read returns it. Paths: app/get and getEvent are
 * built in; the rest are declared in stubs/server/data/routes/*.json (one file per area) with a generic
 * operation: "list" (rows of "table" whose "filter" columns equal the request's parameters, as an
 * array, or under "as"), "tables" (several such lists under their names; "since" keeps the rows whose
 * column is past the request's timestamp, "limit"/"offset" page them), "upsert" (the posted parameters
 * become a row, replacing the row of the same "key" columns; a new row gets a new id) and "delete"
 * (removes the rows whose "key" columns equal the parameters). A path needing its own logic is added
 * with {@link #route(String, Handler)}, from an area's class named by {"op": "class", "class": NAME}
 * whose static register(StandInServer) adds its routes.
 */
public class StandInServer {

    public interface Handler {
        /** Returns the answer's data (a JSONObject or JSONArray), or null for "no changes" (304). */
        Object handle(Map<String, String> params) throws Exception;
    }

    /** An answer of the API with an error status. */
    public static class ApiError extends Exception {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Data whose keys also stand at the answer's top level (for callers that read them there). */
    public static class TopLevel extends JSONObject {
    }

    private static StandInServer shared;

    private final HttpServer server;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> listTables = new HashSet<>();
    private int version = 1;
    private int nextId = 900000;

    /** The server the tests and the start command share; the app's API address points at it. */
    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) {
            shared = new StandInServer(new File(System.getProperty("stub.data", "stubs/server/data")),
                    Integer.getInteger("stub.port", 0));
        }
        System.setProperty("melvovio.api.url", shared.getBaseUrl());
        System.setProperty("melvovio.pubnub.origin", "http://127.0.0.1:" + shared.server.getAddress().getPort());
        return shared;
    }

    public StandInServer(File dataDir, int port) throws Exception {
        File[] tableFiles = new File(dataDir, "tables").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : tableFiles) {
            JSONArray rows = new JSONArray(read(file));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) list.add(rows.getJSONObject(i));
            tables.computeIfAbsent(file.getName().split("\\.")[0], t -> new ArrayList<>()).addAll(list);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        route("app/get", this::appGet);
        route("getEvent", this::getEvent);
        File[] routeFiles = new File(dataDir, "routes").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : routeFiles) {
            JSONArray list = new JSONArray(read(file));
            for (int i = 0; i < list.length(); i++) addRoute(list.getJSONObject(i));
        }
        server.createContext("/api/", this::serve);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Serves the paths under a prefix outside the API (e.g. PubNub's) with their own handler. */
    public void context(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    public synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows of a table (live: changes show in the next answer). */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    /** Stores a row, replacing the row with the same values in the key columns; a row without id gets one. */
    public synchronized JSONObject upsert(String table, JSONObject row, String... key) throws Exception {
        if (!row.has("id")) row.put("id", String.valueOf(nextId++));
        String[] columns = key.length == 0 ? new String[] { "id" } : key;
        List<JSONObject> rows = rows(table);
        int at = rows.size();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (matches(rows.get(i), row, columns)) {
                rows.remove(i);
                at = i;
            }
        }
        rows.add(at, row);
        version++;
        return row;
    }

    // ---- built-in paths

    private Object appGet(Map<String, String> p) throws Exception {
        List<JSONObject> app = select("app", "id", p.get("appid"));
        if (app.isEmpty()) throw new ApiError(401, "Incorrect login");
        if (String.valueOf(version).equals(p.get("timestamp"))) return null;
        JSONObject data = new JSONObject();
        JSONObject appRow = new JSONObject(app.get(0).toString()).put("timestamp", String.valueOf(version));
        data.put("app", new JSONArray().put(appRow));
        data.put("events", new JSONArray(select("events", "appid", p.get("appid"))));
        data.put("venues", new JSONArray(select("venues", "appid", p.get("appid"))));
        data.put("languages", new JSONArray(select("languages", "appid", p.get("appid"))));
        return data;
    }

    /** The event's row and every table's rows of the event, except the tables served by download lists. */
    private Object getEvent(Map<String, String> p) throws Exception {
        String eventId = p.get("eventid");
        List<JSONObject> event = select("events", "id", eventId);
        if (event.isEmpty()) throw new ApiError(403, "noaccess");
        JSONObject data = new JSONObject().put("timestamp", String.valueOf(version));
        if (String.valueOf(version).equals(p.get("timestamp"))) return data;
        data.put("events", new JSONArray(event));
        for (String table : tables.keySet()) {
            if (table.equals("events") || listTables.contains(table)) continue;
            List<JSONObject> rows = select(table, "eventid", eventId);
            if (!rows.isEmpty()) data.put(table, new JSONArray(rows));
        }
        return data;
    }

    // ---- generic paths from routes/*.json

    private void addRoute(JSONObject spec) throws Exception {
        String op = spec.getString("op");
        String table = spec.optString("table");
        String[] key = strings(spec.optJSONArray("key"), "id");
        if (op.equals("list")) {
            route(spec.getString("path"), p -> {
                JSONArray rows = list(spec, p);
                return spec.has("as") ? new JSONObject().put(spec.getString("as"), rows) : rows;
            });
        } else if (op.equals("tables")) {
            JSONArray lists = spec.getJSONArray("tables");
            for (int i = 0; i < lists.length(); i++) listTables.add(lists.getJSONObject(i).getString("table"));
            route(spec.getString("path"), p -> {
                JSONObject data = new JSONObject();
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject list = lists.getJSONObject(i);
                    data.put(list.optString("as", list.getString("table")), list(list, p));
                }
                return data;
            });
        } else if (op.equals("upsert")) {
            route(spec.getString("path"), p -> upsert(table, new JSONObject(p), key));
        } else if (op.equals("delete")) {
            route(spec.getString("path"), p -> {
                JSONObject wanted = new JSONObject(p);
                int before = rows(table).size();
                rows(table).removeIf(r -> matches(r, wanted, key));
                version++;
                return new JSONObject().put("deleted", before - rows(table).size());
            });
        } else if (op.equals("class")) {
            Class.forName(spec.getString("class")).getMethod("register", StandInServer.class).invoke(null, this);
        } else {
            throw new IllegalArgumentException("Unknown route op " + op);
        }
    }

    private JSONArray list(JSONObject spec, Map<String, String> p) throws Exception {
        String[] filter = strings(spec.optJSONArray("filter"));
        String since = spec.optString("since", null);
        String sinceValue = p.get(spec.optString("sinceParam", "timestamp"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : rows(spec.getString("table"))) {
            boolean keep = true;
            for (String column : filter) {
                if (p.containsKey(column) && !p.get(column).equals(row.optString(column))) keep = false;
            }
            if (since != null && sinceValue != null && !sinceValue.isEmpty() && compare(row.optString(since), sinceValue) <= 0) keep = false;
            if (keep) rows.add(row);
        }
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(rows.size())));
        return new JSONArray(rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size())));
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            params.putAll(type != null && type.startsWith("multipart/form-data") ? parseMultipart(body, type) : parse(new String(body, StandardCharsets.UTF_8)));
            Handler handler;
            synchronized (this) {
                handler = routes.get(path);
            }
            if (handler == null) throw new ApiError(404, "Unknown API method: " + path);
            Object data;
            synchronized (this) {
                data = handler.handle(params);
            }
            if (data == null) {
                answer.put("status", 304);
            } else {
                answer.put("status", 200).put("data", data);
                if (data instanceof TopLevel) for (java.util.Iterator<String> names = ((JSONObject) data).keys(); names.hasNext(); ) {
                    String name = names.next();
                    answer.put(name, ((JSONObject) data).get(name));
                }
            }
        } catch (ApiError e) {
            put(answer, "status", e.status);
            put(answer, "error", e.getMessage());
        } catch (Exception e) {
            put(answer, "status", 500);
            put(answer, "error", String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- helpers

    private List<JSONObject> select(String table, String column, String value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (row.optString(column).equals(value)) rows.add(row);
        }
        return rows;
    }

    private static boolean matches(JSONObject row, JSONObject wanted, String[] key) {
        for (String column : key) {
            if (!wanted.has(column) || !wanted.optString(column).equals(row.optString(column))) return false;
        }
        return true;
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static String[] strings(JSONArray array, String... fallback) {
        if (array == null) return fallback;
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) values[i] = array.optString(i);
        return values;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The parts of a multipart form: a text part's value, or for a file "FILENAME (N bytes)". */
    private static Map<String, String> parseMultipart(byte[] body, String type) {
        Map<String, String> params = new LinkedHashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, end));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (!name.find()) continue;
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            params.put(name.group(1), file.find() ? file.group(1) + " (" + bytes.length + " bytes)" : new String(bytes, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
