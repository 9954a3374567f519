package com.melvovio.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the backend's web content and attendee lookup: serves the files of
 * stubs/server/data/files (the web launcher's page, the event guide PDF, the splash image) under /files/, points the
 * sample launchers' and event appearance's "${stub}" urls at this server, and answers attendees/get (an attendee by id).
 */
public class WebRoutes {

    public static void register(StandInServer server) throws Exception {
        String root = server.getBaseUrl().replace("/api/", "");
        for (JSONObject launcher : server.rows("launchers")) {
            launcher.put("url", launcher.optString("url").replace("${stub}", root));
        }
        for (JSONObject image : server.rows("eventappearance")) {
            image.put("value", image.optString("value").replace("${stub}", root));
        }
        File folder = new File(System.getProperty("stub.data", "stubs/server/data"), "files");
        server.context("/files/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.route("attendees/get", params -> {
            JSONArray attendees = new JSONArray();
            for (JSONObject attendee : server.rows("attendees")) {
                if (attendee.optString("id").equals(params.get("attendeeid"))) attendees.put(attendee);
            }
            return new JSONObject().put("attendees", attendees);
        });
    }
}
