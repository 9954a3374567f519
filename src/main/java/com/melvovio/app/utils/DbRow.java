package com.melvovio.app.utils;

import java.util.HashMap;

/**
 * Provisional (issue 5): one database row, column name -> value; issue 3 owns the full class.
 */
public class DbRow {

    public HashMap<String, String> values = new HashMap<String, String>();

    public boolean has(String key) {
        return values.get(key) != null && values.get(key).length() > 0;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public String getString(String key, String defaultValue, boolean localize) {
        return has(key) ? values.get(key) : defaultValue;
    }

    public String getValue(String key, boolean localize) {
        return values.get(key);
    }
}
