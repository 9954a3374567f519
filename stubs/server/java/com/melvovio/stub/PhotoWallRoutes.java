/*
 * Serves the photo wall: photowall/get goes through the server's JSON routes, while the upload and
 * image paths are raw HTTP contexts. Uploads are held only in the map uploads, keyed by row id
 * plus ".jpg" and guarded by the server's lock. Image requests look there before the photos
 * folder.
 */
package com.melvovio.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's photo wall (part of the stand-in server): photowall/get lists the event's
 * photos of "wallphotos" (their event under "wallevent", so the event download does not carry them),
 * newest first, each with the url of its thumbnail; photowall/add takes a multipart upload (eventid,
 * userid, message and the picture "photo") and keeps it as a photo of the wall; /photos/thumb/NAME and
 * /photos/original/NAME serve the pictures (the samples of stubs/server/data/photos and the uploads);
 * the event's watermark (appearance "photowall_watermark") is one of them.
 */
public class PhotoWallRoutes {

    public static void register(StandInServer server) throws Exception {
        String root = server.getBaseUrl().replace("/api/", "");
        File folder = new File(System.getProperty("stub.data", "stubs/server/data"), "photos");
        Map<String, byte[]> uploads = new HashMap<>();
        for (JSONObject row : server.rows("eventappearance")) {
            if (row.optString("controlname").equals("photowall_watermark")) row.put("value", row.optString("value").replace("${stub}", root));
        }
        server.route("photowall/get", p -> {
            JSONArray photos = new JSONArray();
            for (JSONObject row : server.rows("wallphotos")) {
                if (!row.optString("wallevent").equals(p.get("eventid"))) continue;
                JSONObject photo = new JSONObject(row.toString()).put("eventid", row.opt("wallevent"));
                photos.put(photo.put("url", root + "/photos/thumb/" + row.optString("image")));
            }
            JSONArray newestFirst = new JSONArray();
            for (int i = photos.length() - 1; i >= 0; i--) newestFirst.put(photos.get(i));
            return newestFirst;
        });
        server.context("/api/photowall/add", exchange -> {
            String answer;
            try {
                Map<String, byte[]> parts = parts(exchange);
                byte[] photo = parts.get("photo");
                if (photo == null || photo.length == 0) {
                    answer = new JSONObject().put("status", 400).put("error", "No photo").toString();
                } else {
                    JSONObject row = new JSONObject().put("wallevent", text(parts, "eventid"))
                            .put("userid", text(parts, "userid")).put("message", text(parts, "message"));
                    synchronized (server) {
                        server.upsert("wallphotos", row);
                        row.put("image", row.getString("id") + ".jpg");
                        uploads.put(row.getString("image"), photo);
                    }
                    answer = new JSONObject().put("status", 200).put("data", new JSONObject(row.toString())
                            .put("url", root + "/photos/original/" + row.getString("image"))).toString();
                }
            } catch (Exception e) {
                answer = "{\"status\": 500, \"error\": " + JSONObject.quote(String.valueOf(e)) + "}";
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.context("/photos/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceFirst("^/photos/(thumb|original)/", "");
            byte[] bytes;
            synchronized (server) {
                bytes = uploads.get(name);
            }
            File file = new File(folder, name);
            if (bytes == null && file.isFile()) bytes = Files.readAllBytes(file.toPath());
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        });
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
    }

    /** The parts of a multipart form by name, as bytes. */
    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        Map<String, byte[]> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, end));
            // The part body runs from after the blank line to two characters before the next
            // boundary, which drops the CRLF that precedes it. ISO-8859-1 maps each byte to one
            // char, so the photo's bytes come back unchanged.
            if (name.find()) parts.put(name.group(1), part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
