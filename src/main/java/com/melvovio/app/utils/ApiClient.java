package com.melvovio.app.utils;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Provisional (issue 5): calls the app's API; issue 3 owns the full class.
 * The base URL is the system property "melvovio.api" (the stand-in server).
 */
public class ApiClient {

    public static String baseUrl() {
        String url = System.getProperty("melvovio.api", "http://127.0.0.1:8080/api/");
        return url.endsWith("/") ? url : url + "/";
    }

    private static String query(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** POSTs the form parameters to the API path; null on failure. */
    public static String request(String path, List<NameValuePair> params, Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query(params).getBytes("UTF-8"));
            out.close();
            return read(connection);
        } catch (Exception e) {
            AppConfig2.Dev.log("ApiClient", path + ": " + e);
            return null;
        }
    }

    /** GETs the API path with the parameters as query; null on failure. */
    public static String get(String path, List<NameValuePair> params, Context context) {
        try {
            return read((HttpURLConnection) new URL(baseUrl() + path + "?" + query(params)).openConnection());
        } catch (Exception e) {
            AppConfig2.Dev.log("ApiClient", path + ": " + e);
            return null;
        }
    }
}
