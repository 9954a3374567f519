/*
 * Runs a list download as a loop of paged POSTs: beforeRequest adds timestamp and limit, the task
 * adds an offset per page, and storeData writes each page inside its own database transaction. The
 * configuration maps should be filled before the request runs, since store reads them on every
 * page, and storedCounts sums rows over all pages.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.database.DatabaseSchema;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Downloads the rows of a list that changed since the last stored one (getLastTimestamp), page by page
 * of `limit` rows, and stores each array of the answer's data in the table of its name (tagToTable maps
 * other names; a bare array goes to the main table).
 */
public abstract class DownloadListRequest extends BaseRequest {

    /** Which rows of a table a downloaded row replaces: the where clause and the row's columns giving its values. */
    public static class UpdateClause {
        private final String whereClause;
        private final String[] whereArgs;

        public UpdateClause(String whereClause, String[] whereArgs) {
            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
        }

        public String getWhereClause() {
            return whereClause;
        }

        public String[] getWhereArgs() {
            return whereArgs;
        }
    }

    protected String table;
    protected int limit;
    protected boolean paginate = true;
    protected boolean storeTmpTables = false;
    /**
     * Per-table ContentValues passed whole to JsonStore on each store; setting the same column
     * twice keeps the last value.
     */
    protected Map<String, ContentValues> extraColumns = new HashMap<>();
    /**
     * Maps tags to table names; a mapped name must still pass the schema check in storeData.
     */
    protected Map<String, String> tagToTable = new HashMap<>();
    /**
     * One clause per table, the latest addUpdateClause winning; a table with a clause goes through
     * JsonStore.updateRows instead of storeRows.
     */
    protected Map<String, UpdateClause> updateClauses = new HashMap<>();
    /**
     * Rows written per table name, tmp_ copies under their own name, summed over all pages.
     */
    protected Map<String, Integer> storedCounts = new HashMap<>();

    public DownloadListRequest(Context context, String apiMethod, String table, int limit) {
        super(context, apiMethod);
        this.table = table;
        this.limit = limit;
        asyncTask = new DownloadAsyncTask();
    }

    protected abstract void beforeDownload();

    protected abstract void afterDownload();

    protected abstract String getLastTimestamp();

    public void addExtraColumn(String table, String column, String value) {
        ContentValues values = extraColumns.get(table);
        if (values == null) {
            values = new ContentValues();
            extraColumns.put(table, values);
        }
        values.put(column, value);
    }

    public void mapTagToTable(String tag, String table) {
        tagToTable.put(tag, table);
    }

    public void addUpdateClause(String table, String whereClause, String[] whereArgs) {
        updateClauses.put(table, new UpdateClause(whereClause, whereArgs));
    }

    public Map<String, Integer> getStoredCounts() {
        return storedCounts;
    }

    @Override
    protected void beforeRequest() {
        // beforeDownload runs first, so a subclass can prepare before getLastTimestamp is read.
        beforeDownload();
        addParam("timestamp", getLastTimestamp());
        addParam("limit", String.valueOf(limit));
    }

    @Override
    protected void afterRequest() {
        afterDownload();
    }

    /** Stores the answer's arrays; returns how many rows came in the largest one. */
    protected int storeData(Object dataObj) throws Exception {
        int largest = 0;
        // A bare array goes to the main table and its length is returned.
        if (dataObj instanceof JSONArray) {
            store(table, (JSONArray) dataObj);
            return ((JSONArray) dataObj).length();
        }
        if (!(dataObj instanceof JSONObject)) {
            return 0;
        }
        JSONObject data = (JSONObject) dataObj;
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.get(key);
            if (!(value instanceof JSONArray)) {
                continue;
            }
            // Name resolution: the mapped table or the tag itself, then one try through
            // StringUtils.alternateTableName; a name still unknown to DatabaseSchema.tableColumns
            // is logged and skipped.
            String name = tagToTable.containsKey(key) ? tagToTable.get(key) : key;
            if (!DatabaseSchema.tableColumns.containsKey(name)) {
                name = StringUtils.alternateTableName(name);
            }
            if (!DatabaseSchema.tableColumns.containsKey(name)) {
                AppConfig2.Dev.log("FRD_PARSE", "Unable to parse " + key);
                continue;
            }
            JSONArray rows = (JSONArray) value;
            store(name, rows);
            // Tables listed in DatabaseSchema.tmpTables also go to their temporary copy, which
            // does not change the returned count.
            if (storeTmpTables && Arrays.asList(DatabaseSchema.tmpTables).contains(name)) {
                store(DatabaseHelper.tempTableName(name), rows);
            }
            // The largest array decides paging: arrays of 50 and 3 rows return 50.
            largest = Math.max(largest, rows.length());
        }
        return largest;
    }

    private void store(String name, JSONArray rows) {
        // Strips a tmp_ prefix so a temporary copy uses the update clause registered for its base
        // table, e.g. tmp_sessions looks up sessions.
        String key = name.startsWith("tmp_") ? name.substring(4) : name;
        UpdateClause clause = updateClauses.get(key);
        if (clause == null) {
            JsonStore.storeRows(name, rows, extraColumns);
        } else {
            JsonStore.updateRows(name, rows, extraColumns, clause.getWhereClause(), clause.getWhereArgs());
        }
        Integer count = storedCounts.get(name);
        storedCounts.put(name, (count == null ? 0 : count) + rows.length());
    }

    private class DownloadAsyncTask extends RequestAsyncTask {

        @Override
        protected String performRequest() {
            String apiResult = null;
            int offset = 0;
            while (true) {
                // Each page replaces the previous offset parameter rather than adding a second
                // one.
                getParams().removeIf(pair -> pair.getName().equals("offset"));
                addParam("offset", String.valueOf(offset));
                apiResult = ApiClient.post(apiMethod, getParams(), context, useCache);
                // An empty answer ends the loop and sets emptyResult, even after earlier pages
                // were stored.
                if (StringUtils.isEmpty(apiResult)) {
                    emptyResult = true;
                    return apiResult;
                }
                try {
                    JSONObject result = new JSONObject(apiResult);
                    if (!isValidResponse(result)) {
                        return apiResult;
                    }
                    // Each page gets its own transaction: setTransactionSuccessful is reached only
                    // when storeData returns without throwing, and endTransaction runs either way.
                    DatabaseHelper.beginTransaction();
                    int received;
                    try {
                        received = storeData(result.opt("data"));
                        DatabaseHelper.setTransactionSuccessful();
                    } finally {
                        DatabaseHelper.endTransaction();
                    }
                    // Stops when paging is off or the largest array is under limit; with limit
                    // 100, pages of 100 then 37 rows fetch offsets 0 and 100, then stop.
                    if (!paginate || received < limit) {
                        return apiResult;
                    }
                    offset += limit;
                } catch (Exception e) {
                    // A parse or storage error is logged and ends the loop, returning that page's
                    // raw answer.
                    AppConfig2.Dev.logError("FRD_PARSE", apiMethod + ": " + e);
                    return apiResult;
                }
            }
        }
    }
}
