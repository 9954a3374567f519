package com.melvovio.app.utils;

import org.json.JSONArray;

/**
 * Provisional (issue 5): stores server JSON rows in the app database; issue 3 owns the full class
 * (the app database, DatabaseHelper, comes with issue 3).
 */
public class JsonStore {

    public static void store(String table, JSONArray rows) {
        throw new UnsupportedOperationException("JsonStore comes with issue 3");
    }
}
