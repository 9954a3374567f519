package com.melvovio.app.utils;

import android.database.Cursor;

import java.util.HashMap;

/** Provisional (issue 3 owns DbRow): one database row, column name to value. */
public class DbRow {

    public HashMap<String, String> fields = new HashMap<>();

    public DbRow() {
    }

    public DbRow(Cursor c) {
        for (int i = 0; i < c.getColumnCount(); i++) {
            fields.put(c.getColumnName(i), c.getString(i));
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    public String getString(String key, String defaultValue) {
        String value = fields.get(key);
        return value == null ? defaultValue : value;
    }

    public String getString(String key) {
        return getString(key, "");
    }
}
