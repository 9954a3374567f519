/*
 * Downloads the registrant list of one event and writes it to the local database, with 500 passed
 * to the base downloader as its limit. The constructor sets the event, language and extra-field
 * parameters and marks every stored registrant row with from_downloader = 1. It also turns
 * pagination off and installs its own async task. Before the download, offline registrants are
 * synced through OfflineStore. getLastTimestamp reports the newest downloaded row's timestamp. The
 * async task makes the call, stores registrants in one batch, and clears their category, metavalue
 * and seating rows. It then stores every other array in the response's data object into its
 * matching table and, when enabled, a tmp_ copy.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.DownloadListRequest;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.OfflineStore;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.database.DatabaseSchema;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrantDownloadRequest extends DownloadListRequest {

    /**
     * Event whose registrants are requested; it is sent as the eventid parameter.
     */
    private String eventId;

    public RegistrantDownloadRequest(Context context, String eventId) {
        super(context, "registrant/downloadlist", "registrant", 500); // lower limit than normal

        this.eventId = eventId;

        // Required parameters
        addParam("eventid", eventId);
        addParam("lang", DeviceIds.getLanguage(context, eventId));
        // The three related tables are requested with the registrants; performRequest deletes
        // their old rows per registrant before the new arrays are stored.
        addParam("fields[0]", "registrantmetavalue");
        addParam("fields[1]", "registrantcategory");
        addParam("fields[2]", "registranteseatingdata");

        // performRequest handles the "registrants" key itself and skips it in its generic loop.
        mapTagToTable("registrants", "registrant");

        // Add the from_downloader column to the `registrant` db table,
        // so we can distinguish between downloaded registrants and local
        // registrants.
        addExtraColumn("registrant", "from_downloader", "1");

        // Do not pre-sort and paginate data on `registrants` xml-nodes
        paginate = false;

        // Switch to Registrant specific async task
        asyncTask = new RegistrantRequestAsyncTask();
    }

    @Override
    protected void beforeDownload() {
        // Local registrants are synced before the download begins, ahead of any downloaded rows
        // being written.
        OfflineStore.OfflineRegistrants.syncAll(context);
    }

    /**
     * Nothing runs after the download.
     */
    @Override
    protected void afterDownload() {
    }

    /**
     * @returns Timestamp of last updated record
     */
    @Override
    protected String getLastTimestamp() {
        // Only rows written by this downloader count, so locally created registrants never move
        // the timestamp. The event id comes from Event.getCurrent(), not from the eventId field.
        String sql = String.format("SELECT timestampupdated FROM registrant WHERE from_downloader = '1' AND eventid = '%1$s' ORDER BY timestampupdated DESC LIMIT 1", Event.getCurrent().getId());
        List<DbRow> rows = DatabaseHelper.rawQueryList(sql);
        // With no downloaded rows yet this returns "0", the same value used when the newest row
        // lacks a timestamp.
        if (rows.size() == 0) {
            return "0";
        }
        // For example, stored rows with timestampupdated 100 and 250 give "250", because the query
        // sorts descending and keeps one row.
        return rows.get(0).getValueOrDefault("timestampupdated", "0");
    }

    /**
     * Custom Downloader to import registrant data correctly including metavalue, categories and seatingdata details
     *
     */
    private class RegistrantRequestAsyncTask extends RequestAsyncTask {

        @Override
        protected String performRequest() {
            String apiResult = null;
            // Only the POST path passes useCache to ApiClient; GET never uses the cache.
            if (requestMethod == RequestMethod.POST) {
                apiResult = ApiClient.post(apiMethod, getParams(), RegistrantDownloadRequest.this.context, useCache);
            } else {
                apiResult = ApiClient.get(apiMethod, getParams(), RegistrantDownloadRequest.this.context);
            }
            // An empty response only sets emptyResult here. Parsing it below throws, the exception
            // is caught, and apiResult is still returned.
            if (StringUtils.isEmpty(apiResult)) {
                emptyResult = true;
            }
            try {
                JSONObject result = new JSONObject(apiResult);
                if (isValidResponse(result)) {
                    Object dataObj = null;
                    // data may sit at the top level or under results.data. The nested form is read
                    // with getJSONArray, so it can only reach the JSONArray branch, not the object
                    // branch that stores rows.
                    if (result.has("data")) {
                        dataObj = result.get("data");
                    } else if (result.has("results")) {
                        JSONObject resultsObj = result.getJSONObject("results");
                        if (resultsObj.has("data")) {
                            dataObj = resultsObj.getJSONArray("data");
                        }
                    }

                    if (dataObj instanceof JSONObject) {
                        JSONObject data = (JSONObject) dataObj;

                        // DO NOT PRE-DIVIDE AND PAGINATE
                        if (data.has("registrants")) {
                            JSONArray rows = data.getJSONArray("registrants");
                            // All registrant rows are stored in one call with extraColumns, which
                            // carry from_downloader = 1.
                            JsonStore.storeRows("registrant", rows, extraColumns);

                            // Delete old data
                            for (int i = 0, total = rows.length(); i < total; i++) {
                                try {
                                    JSONObject xdRow = rows.getJSONObject(i);
                                    if (xdRow != null && xdRow.has("id")) {
                                        String registrantId = xdRow.getString("id");
                                        DatabaseHelper.deleteRows("registrantcategory", "registrantid", registrantId);
                                        DatabaseHelper.deleteRows("registrantmetavalue", "registrantid", registrantId);
                                        DatabaseHelper.deleteRows("registranteseatingdata", "registrantid", registrantId);
                                    }
                                } catch (Exception ex) {
                                    // A bad row is printed and skipped, so deletion continues for
                                    // the rest.
                                    ex.printStackTrace();
                                }
                            }

                            storedCounts.put("registrant", rows.length());
                        }

                        Iterator<?> it = data.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            // The registrants array was already stored above, so this skips it.
                            if (key == null || !key.equals("registrants")) {

                                try {
                                    Object insideObj = data.get(key);


                                    // Values that are not arrays are skipped without a log entry.
                                    if (insideObj instanceof JSONArray) {

                                        // Transform xml-tag to database table name
                                        if (tagToTable.containsKey(key)) {
                                            key = (String) tagToTable.get(key);
                                        }

                                        // Does the db contain this table?
                                        boolean tableExists = DatabaseSchema.tableColumns.containsKey(key);

                                        // Try the alternative table name
                                        if (!tableExists) {
                                            // If neither the raw key nor its mapped name is a
                                            // known table, the alternate name from StringUtils is
                                            // tried once before giving up.
                                            key = StringUtils.alternateTableName(key);
                                            tableExists = DatabaseSchema.tableColumns.containsKey(key);
                                        }

                                        if (tableExists) {
                                            JSONArray rows = (JSONArray) insideObj;

                                            if (rows != null) {
                                                // Tables with no registered UpdateClause are stored
                                                // with the default insert; otherwise their rows are
                                                // updated using that clause's where clause and
                                                // arguments.
                                                if (updateClauses.get(key) == null) {
                                                    // Use Default
                                                    JsonStore.storeRows(key, rows, extraColumns);
                                                } else {
                                                    JsonStore.updateRows(key, rows, extraColumns, ((UpdateClause) updateClauses.get(key)).getWhereClause(), ((UpdateClause) updateClauses.get(key)).getWhereArgs());
                                                }

                                                storedCounts.put(key, rows.length());

                                                // Automatically insert all pivot tables
                                                if (storeTmpTables) {
                                                    // For example, a key "registrantcategory" listed in
                                                    // DatabaseSchema.tmpTables gets its rows written a
                                                    // second time into "tmp_registrantcategory", by the
                                                    // same insert-or-update rule.
                                                    String tmpTableName = "tmp_" + key;
                                                    if (Arrays.asList(DatabaseSchema.tmpTables).contains(key)) {
                                                        if (updateClauses.get(key) == null) {
                                                            // Use Default
                                                            JsonStore.storeRows(tmpTableName, rows, extraColumns);
                                                        } else {
                                                            JsonStore.updateRows(tmpTableName, rows, extraColumns, ((UpdateClause) updateClauses.get(key)).getWhereClause(), ((UpdateClause) updateClauses.get(key)).getWhereArgs());
                                                        }
                                                        storedCounts.put(tmpTableName, rows.length());
                                                    }
                                                }
                                            }

                                            AppConfig2.Dev.log("FRD_PARSE", "Automatically stored " + rows.length() + " items in the '" + key + "' table");
                                        } else {
                                            AppConfig2.Dev.log("FRD_PARSE", "Unable to parse " + key);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A failure for one key is printed and the loop moves on to
                                    // the next key.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (dataObj instanceof JSONArray) {
                        JSONArray json = (JSONArray) dataObj;
                    }
                }
            } catch (Exception ex) {
                // Any parse failure is printed, and the raw response string is returned
                // regardless.
                ex.printStackTrace();
            }
            // Callers receive the unparsed response string; stored row counts are kept in
            // storedCounts.
            return apiResult;
        }
    }
}
