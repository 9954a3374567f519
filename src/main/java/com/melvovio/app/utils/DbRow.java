package com.melvovio.app.utils;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One row of a database table: its column values by column name.
 */
public class DbRow {

    public HashMap<String, String> values = new HashMap<>();

    public DbRow() {
    }

    public DbRow(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
        }
    }

    public static LiveData<DbRow> toLiveData(DbRow row) {
        return new MutableLiveData<>(row);
    }

    /** Whether the row has a value in that column (a NULL or empty one counts as none). */
    public boolean has(String key) {
        String value = values.get(key);
        return value != null && value.length() > 0;
    }

    public boolean hasKey(String key) {
        return has(key);
    }

    public boolean hasColumn(String key) {
        return has(key);
    }

    public boolean containsKey(String key) {
        return has(key);
    }

    /** True when the column holds a non-empty value. */
    public boolean hasValue(String key) {
        String value = values.get(key);
        return value != null && value.length() > 0 && !value.equals("null");
    }

    /** The column's value, or "" when the row has no such column or it is NULL. */
    public String get(String key) {
        return getValue(key, "", false);
    }

    public String get(String key, String defaultValue) {
        return getValue(key, defaultValue, false);
    }

    public String get(String key, boolean escapeHtml) {
        return getValue(key, "", escapeHtml);
    }

    public String getValue(String key) {
        return get(key);
    }

    public String getValue(String key, String defaultValue) {
        return getValue(key, defaultValue, false);
    }

    public String getValue(String key, boolean escapeHtml) {
        return getValue(key, "", escapeHtml);
    }

    /** The column's value (HTML-escaped when asked), or the default when the row has no such column or it is NULL. */
    public String getValue(String key, String defaultValue, boolean escapeHtml) {
        String value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        return escapeHtml ? TextUtils.htmlEncode(value) : value;
    }

    public String getString(String key) {
        return get(key);
    }

    public String getString(String key, boolean escapeHtml) {
        return get(key, escapeHtml);
    }

    public String getString(String key, String defaultValue) {
        return getValue(key, defaultValue, false);
    }

    public String getString(String key, String defaultValue, boolean escapeHtml) {
        return getValue(key, defaultValue, escapeHtml);
    }

    public String getValueOrDefault(String key, String defaultValue) {
        return getValue(key, defaultValue, false);
    }

    public String getOrDefault(String key, String defaultValue) {
        return getValue(key, defaultValue, false);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getValue(key, defaultValue, false);
    }

    public String getStringOrDefault(String key, boolean escapeHtml) {
        return get(key, escapeHtml);
    }

    public String getOr(String key, String defaultValue) {
        return getValue(key, defaultValue, false);
    }

    public String getAttribute(String key, boolean escapeHtml) {
        return get(key, escapeHtml);
    }

    public String getText(String key, boolean escapeHtml) {
        return get(key, escapeHtml);
    }

    public String getFormattedValue(String key, boolean escapeHtml) {
        return get(key, escapeHtml);
    }

    public String getUrl(String key, boolean escapeHtml) {
        return get(key, escapeHtml).trim();
    }

    /** The non-empty values of the given columns, joined by spaces (e.g. a name and company read as one text). */
    public String joinValues(String... keys) {
        List<String> texts = new ArrayList<>();
        for (String key : keys) {
            if (hasValue(key)) {
                texts.add(get(key));
            }
        }
        return TextUtils.join(" ", texts);
    }
}
