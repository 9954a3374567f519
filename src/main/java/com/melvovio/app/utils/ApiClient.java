/*
 * Sends requests to the backend over HttpURLConnection, with parameters form-encoded as UTF-8,
 * either in a POST body or in a GET query string. All routes end in a few private helpers: open
 * sets the timeouts, response picks the normal or error stream, encode builds the parameter
 * string, and read turns a stream into text. Failures are logged and turned into a null result, so
 * callers must check for null. The many request, post and get overloads forward to the few methods
 * that do the work.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls to the backend's API (AppConfig2's API address): form-encoded parameters, the response
 * body as text. A failed call returns null.
 */
public class ApiClient {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so a stalled read
     * fails after 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    public static String request(String method, List<NameValuePair> params, Context context) {
        return post(method, params, context);
    }

    public static String request(String method, List<NameValuePair> params, Context context, boolean useCache) {
        return post(method, params, context, useCache);
    }

    /** A call with the given HTTP method (GET or POST) to an API path. */
    public static String request(String httpMethod, String method, List<NameValuePair> params, Context context) {
        // Only the exact upper-case "GET" sends a GET; any other value, including "get" or null,
        // sends a POST.
        return "GET".equals(httpMethod) ? get(method, params, context) : post(method, params, context);
    }

    /** A user's action (addNote, removeNote, ...) on the API path of the same name. */
    public static String requestAction(String action, List<NameValuePair> params, Context context) {
        return post(action, params, context);
    }

    public static String post(String method, List<NameValuePair> params) {
        return post(method, params, null);
    }

    public static String post(String method, List<NameValuePair> params, Context context) {
        return post(method, params, context, false);
    }

    public static String post(String method, List<NameValuePair> params, Context context, boolean useCache) {
        try {
            // A failed openStream gives null, which read passes through as null. An IOException
            // while reading the body is logged and also gives null.
            return read(openStream(method, params, context, useCache));
        } catch (IOException e) {
            AppConfig2.Dev.logError("API", method + " failed: " + e);
            return null;
        }
    }

    public static String get(String method, List<NameValuePair> params, Context context, boolean useCache) {
        return get(method, params, context);
    }

    public static String get(String method, List<NameValuePair> params) {
        // With no context given, the application instance is used.
        return get(method, params, com.melvovio.app.TCApplication.getInstance());
    }

    public static String get(String method, List<NameValuePair> params, Context context) {
        try {
            String query = encode(params);
            // The query is appended only when there are parameters. For example, a single pair a=1
            // gives the URL built for the method plus "?a=1".
            HttpURLConnection connection = open(UrlBuilder.build(method) + (query.isEmpty() ? "" : "?" + query));
            return read(response(connection));
        } catch (IOException e) {
            AppConfig2.Dev.logError("API", method + " failed: " + e);
            return null;
        }
    }

    /** POSTs the parameters and returns the response body's stream, or null when the call fails. */
    public static InputStream openStream(String method, List<NameValuePair> params, Context context, boolean useCache) {
        try {
            HttpURLConnection connection = open(UrlBuilder.build(method));
            connection.setUseCaches(useCache);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the output stream here completes the body before response asks for the
            // status code.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(params).getBytes(StandardCharsets.UTF_8));
            }
            return response(connection);
        } catch (IOException e) {
            AppConfig2.Dev.logError("API", method + " failed: " + e);
            return null;
        }
    }

    /** POSTs a (multipart) entity to a full URL with the given headers. */
    public static String upload(String url, HttpEntity entity, Map<String, String> headers) {
        try {
            HttpURLConnection connection = open(url);
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The header map is applied first, so the entity's own content type, when it has one,
            // replaces any Content-Type from the map.
            if (entity.getContentType() != null) {
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                entity.writeTo(out);
            }
            return read(response(connection));
        } catch (IOException e) {
            AppConfig2.Dev.logError("API", url + " failed: " + e);
            return null;
        }
    }

    /** Tells the user that the device is offline. */
    public static void notifyOffline(Context context) {
        if (context != null) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static InputStream response(HttpURLConnection connection) throws IOException {
        // For status 400 and above the error body is returned like a successful one, so callers
        // get the server's error text instead of null. Only a missing error body becomes an
        // IOException, and so a null result.
        if (connection.getResponseCode() >= 400) {
            InputStream error = connection.getErrorStream();
            if (error == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return error;
        }
        return connection.getInputStream();
    }

    /**
     * Encodes names and values with URLEncoder and joins the pairs with '&'; a null value becomes
     * empty. For example, a="x y" and b=null give "a=x+y&b=". Null params give "", which get
     * treats as no query.
     */
    private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // Collects every byte first and decodes them as UTF-8 only at the end, so a multi-byte
        // character split across two 8 KB reads still decodes correctly. The stream is closed on
        // every path.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
