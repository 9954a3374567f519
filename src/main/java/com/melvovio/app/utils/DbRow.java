package com.melvovio.app.utils;

import android.database.Cursor;

import java.util.HashMap;

/** Provisional (issue 3 owns DbRow): one database row, column name to value. */
public class DbRow extends HashMap<String, String> {

    public DbRow() {
    }

    public DbRow(Cursor c) {
        for (int i = 0; i < c.getColumnCount(); i++) {
            put(c.getColumnName(i), c.getString(i));
        }
    }

    public String getString(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public String getString(String key) {
        return getString(key, "");
    }
}
