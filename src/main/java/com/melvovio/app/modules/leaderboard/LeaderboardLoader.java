/*
 * Loads leaderboard and registrant data for the current event, from the remote API when the device
 * is online and from the local database otherwise. The public fetch methods build request
 * parameters and call ApiClient synchronously. On a status of "200" they write the response into
 * the registrant or LeaderBoard table before returning. On any other status or an empty response
 * they read those tables instead. Leaderboard results from a successful response are returned as
 * parsed from the JSON, while a saved registrant is reread from the database.
 */
package com.melvovio.app.modules.leaderboard;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardLoader {

    /**
     * Looks up a stored registrant by id alone, without the event condition that saveRegistrant
     * applies.
     */
    private DbRow loadRegistrant(String id) {
        return DatabaseHelper.findFirst("registrant", "id", id);
    }

    /**
     * Upserts one registrant object into the registrant table. A null object is ignored, and any
     * failure is logged and swallowed, so callers get no exception from here. Absent JSON keys are
     * stored as optString's default rather than causing a failure.
     */
    private void saveRegistrant(JSONObject participant, String eventId) {
        if (participant == null)
            return;
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", participant.optString("id"));
            cv.put("external_id", participant.optString("external_id"));
            // The stored eventid comes from the JSON, while the existence check and the update
            // below use the eventId argument.
            cv.put("eventid", participant.optString("eventid"));
            cv.put("scancode", participant.optString("scancode"));
            cv.put("name", participant.optString("name"));
            cv.put("firstname", participant.optString("firstname"));
            cv.put("description", participant.optString("description"));
            cv.put("imageurl", participant.optString("imageurl"));
            cv.put("email", participant.optString("email"));
            cv.put("phonenr", participant.optString("phonenr"));
            cv.put("function", participant.optString("function"));
            cv.put("company", participant.optString("company"));
            cv.put("address", participant.optString("address"));
            cv.put("country", participant.optString("country"));

            // The event condition is carried inside the column argument, so the lookup matches
            // both this event and the participant's id. A row that has an id leads to an update,
            // otherwise a new row is inserted.
            DbRow row = DatabaseHelper.findFirst("registrant", "eventid == " + eventId + " AND id", participant.optString("id"));

            if (row.hasValue("id")) {
                DatabaseHelper.updateWhereArgs("registrant", cv, "eventid=? AND id=?", new String[]
                        {eventId, participant.optString("id")});
            } else {
                DatabaseHelper.insertRow("registrant", cv);
            }
        } catch (Exception e) {
            Log.e("TC: Leaderboard", "Error while parsing registrant details");
        }
    }

    /**
     * Builds the offline leaderboard from the LeaderBoard table: the top three positions first,
     * then a window of later positions. If the top-three query yields null or nothing, that result
     * is returned as is and no further query runs.
     */
    private List<DbRow> queryLeaderboardRows(int offset, String registrantId, String eventId) {
        List<DbRow> dbRows = DatabaseHelper.rawQueryList("SELECT DISTINCT * FROM LeaderBoard WHERE eventid == "
                + eventId + " AND Position IN (1,2,3) ORDER BY Position ASC");

        if (dbRows != null && !dbRows.isEmpty()) {

            List<DbRow> restRows;
            // A negative offset with a known user centres the window on that user's own stored
            // position when it can be read. Otherwise the window stays at the first ten rows after
            // the top three.
            if (offset < 0 && !StringUtils.isEmpty(registrantId)) {
                String sql = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > 3 ORDER BY Position ASC LIMIT 10";
                DbRow currentRegistrant = DatabaseHelper.findFirst(
                        "LeaderBoard",
                        "RegistrantId",
                        registrantId
                );
                if (currentRegistrant != null && currentRegistrant.hasValue("Position")) {
                    try {
                        // A Position that does not parse as a number leaves the default ten-row
                        // query in place.
                        int currentPosition = Integer.valueOf(currentRegistrant.getString("Position"));
                        // Examples: position 2 gives up to 25 rows above position 3. Position 8
                        // gives BETWEEN 4 AND 18, and position 20 gives BETWEEN 10 AND 30. The
                        // lower bound therefore never falls into the top three.
                        if (4 > currentPosition) {
                            sql = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > 3 ORDER BY Position ASC LIMIT 25";
                        } else if (13 < currentPosition) {
                            sql = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position BETWEEN " + (currentPosition - 10) + " AND " + (currentPosition + 10) + " ORDER BY Position ASC LIMIT 25";
                        } else {
                            sql = "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position BETWEEN 4 " + " AND " + (currentPosition + 10) + " ORDER BY Position ASC LIMIT 25";
                        }
                    } catch (NumberFormatException ignore) {
                    }
                }
                restRows = DatabaseHelper.rawQueryList(sql);

            } else {
                // Offsets below 4 are raised to 3 so a page never repeats the top three. For
                // example, offset 2 queries Position > 3 and offset 30 queries Position > 30, each
                // with up to 25 rows, matching the limit sent to the server. A negative offset
                // with no user gets the first ten rows after the top three.
                int dbOffset = offset < 0 ? 3 : (4 > offset ? 3 : offset);
                String sql = offset < 0 ?
                        "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > 3 ORDER BY Position ASC LIMIT 10" :
                        "SELECT DISTINCT * FROM LeaderBoard WHERE eventid == " + eventId + " AND Position > " + dbOffset + " ORDER BY Position ASC LIMIT 25";
                restRows = DatabaseHelper.rawQueryList(sql);

                // On this path an empty result for the later rows makes the whole method return
                // null, even when top-three rows were found.
                if ((dbOffset >= 0) && (restRows == null || restRows.isEmpty()))
                    return null;
            }

            if (dbRows == null)
                return restRows;

            else if (restRows == null)
                return dbRows;

            else {
                // The top three stay at the head of the list returned by rawQueryList, which is
                // extended in place and returned.
                dbRows.addAll(restRows);
                return dbRows;
            }
        }

        return dbRows;
    }

    /**
     * Writes a leaderboard JSON array into the LeaderBoard table inside one transaction. Rows are
     * matched by event and position first, and by event and registrant id second. A null array
     * writes nothing but still begins and ends a transaction.
     */
    private void saveLeaderboard(JSONArray leaderboard, String eventId) {
        int length = leaderboard == null ? 0 : leaderboard.length();

        DatabaseHelper.beginTransaction();
        try {
            for (int i = 0; i < length; i++) {

                // Each entry has its own try block, so a bad entry is logged and skipped while the
                // rest are still written and the transaction is still marked successful.
                try {
                    JSONObject registrant = leaderboard.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    cv.put("RegistrantId", registrant.optString("registrantid"));
                    cv.put("eventid", eventId);
                    cv.put("Name", registrant.optString("name"));
                    cv.put("FirstName", registrant.optString("firstname"));
                    cv.put("Points", registrant.optString("points"));
                    cv.put("ImageUrl", registrant.optString("imageurl"));
                    cv.put("Position", registrant.optString("position"));

                    DbRow dbRegistrantByPosition = DatabaseHelper.findFirst(
                            "LeaderBoard", "eventid == " + eventId + " AND Position",
                            registrant.optString("position")
                    );

                    // The position is already taken, so the row at that position is overwritten
                    // with this registrant's data.
                    if (dbRegistrantByPosition.hasValue("RegistrantId")) {

                        DbRow dbRegistrantIsExists = DatabaseHelper.findFirst(
                                "LeaderBoard", "eventid == " + eventId + " AND RegistrantId",
                                registrant.optString("registrantid")
                        );

                        // If the registrant also has a row at a different position, that row is
                        // deleted first so the registrant is not listed twice. For example,
                        // registrant A stored at position 5 and now reported at position 3 loses
                        // the position-5 row, and the position-3 row becomes A.
                        if (dbRegistrantIsExists.hasValue("RegistrantId")) {
                            String localPosition = dbRegistrantByPosition.getStringOrDefault("Position", "");
                            String remotePosition = dbRegistrantIsExists.getStringOrDefault("Position", "");

                            if (!StringUtils.isEmpty(localPosition) && !StringUtils.isEmpty(remotePosition) && !localPosition.equals(remotePosition)) {
                                DatabaseHelper.deleteWhere(
                                        "LeaderBoard",
                                        "eventid=? AND RegistrantId=?",
                                        new String[]{
                                                eventId,
                                                registrant.optString("registrantid")
                                        }
                                );
                            }
                        }

                        DatabaseHelper.updateWhereArgs(
                                "LeaderBoard",
                                cv,
                                "eventid=? AND Position=?",
                                new String[]{
                                        eventId,
                                        registrant.optString("position")
                                }
                        );
                    } else {
                        // No row holds this position yet. The registrant's existing row, if any,
                        // is moved here by updating it; otherwise a new row is inserted.
                        DbRow dbRegistrant = DatabaseHelper.findFirst("LeaderBoard", "eventid == " + eventId + " AND RegistrantId",
                                registrant.optString("registrantid"));

                        if (dbRegistrant.hasValue("RegistrantId")) {
                            DatabaseHelper.updateWhereArgs(
                                    "LeaderBoard",
                                    cv,
                                    "eventid=? AND RegistrantId=?",
                                    new String[]{
                                            eventId,
                                            registrant.optString("registrantid")
                                    }
                            );
                        } else {
                            DatabaseHelper.insertRow("LeaderBoard", cv);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TC: Leaderboard", "Error while parsing leader board details");
                }
            }

            // Reached even when some entries failed; the finally block ends the transaction
            // whether or not this line ran.
            DatabaseHelper.setTransactionSuccessful();
        } finally {
            DatabaseHelper.endTransaction();
        }
    }

    /**
     * Converts the response array into DbRows with the same column keys that saveLeaderboard
     * writes, so online results have the same shape as rows read offline. Entries that fail to
     * parse are logged and left out, so the list may be shorter than the array. The array must be
     * non-null because its length is read directly.
     */
    private List<DbRow> parseLeaderboard(JSONArray leaderboard, String eventId) {

        List<DbRow> rowList = new ArrayList<>();
        int length = leaderboard.length();

        for (int i = 0; i < length; i++) {
            try {

                JSONObject registrant = leaderboard.getJSONObject(i);

                DbRow row = new DbRow();
                row.values.put("RegistrantId", registrant.optString("registrantid"));
                row.values.put("eventid", eventId);
                row.values.put("Name", registrant.optString("name"));
                row.values.put("FirstName", registrant.optString("firstname"));
                row.values.put("Points", registrant.optString("points"));
                row.values.put("ImageUrl", registrant.optString("imageurl"));
                row.values.put("Position", registrant.optString("position"));

                rowList.add(row);
            } catch (Exception e) {
                AppConfig2.Dev.logError("TC : Leaderboard", "Error while parsing leaderboard response : " + e.getMessage());
            }
        }
        return rowList;
    }

    /**
     * Returns a registrant for the current event. When online it requests registrant/get; on
     * status "200" it saves the data, then returns the stored row by id. A non-200 status or an
     * absent or empty response, including when offline, returns the stored row. A malformed
     * response is logged and yields null.
     */
    public DbRow fetchRegistrant(Context context, String registrantId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("registrantid", registrantId));
        params.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));

        String response = null;
        if (NetworkUtils.isOnline(context)) {
            response = ApiClient.request("registrant/get", params, context);
        }

        if (response != null && !response.isEmpty()) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                if (status.equals("200")) {
                    JSONObject data = json.getJSONObject("data");
                    saveRegistrant(data, Event.getCurrent().getId());
                    return loadRegistrant(registrantId); // return database registrant
                } else {
                    return loadRegistrant(registrantId);
                }
            } catch (Exception e) {
                Log.e("TC : Leaderboard", "Error while getting loader board data");
            }

        } else {
            return loadRegistrant(registrantId);
        }
        return null;
    }

    /**
     * Returns one page of leaderboard rows. The user's id is sent only when non-empty. A
     * non-negative offset adds an offset and a limit of 25, and a negative offset sends neither.
     * Any other status, an empty response or being offline falls back to queryLeaderboardRows with
     * the same offset and user id. Any exception, including malformed JSON, returns null.
     */
    public List<DbRow> fetchLeaderboard(Context context, int offset) {
        Log.i("TC : Leaderboard", "Loading data with offset : " + offset);

        DbRow user = UserSession.getUser(context);

        List<NameValuePair> params = new ArrayList<>();
        if (!StringUtils.isEmpty(user.getString("id")))
            params.add(new BasicNameValuePair("registrantid", user.getString("id")));

        params.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));
        if (offset >= 0) {
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("limit", String.valueOf(25)));
        }

        String response = null;
        if (NetworkUtils.isOnline(context)) {
            response = ApiClient.request("leaderboard/getresults", params, context);
        }

        Log.i("TC : Leaderboard", "Leaderboard Response : " + response);

        try {
            if (response != null && !response.isEmpty()) {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                if (status.equals("200")) {
                    JSONArray leaderboard = json.getJSONArray("data");
                    saveLeaderboard(leaderboard, Event.getCurrent().getId());
                    // Parsing the data array again returns exactly the page the server sent, not
                    // the database view that queryLeaderboardRows would assemble.
                    return parseLeaderboard(json.getJSONArray("data"), Event.getCurrent().getId());

                } else {
                    return queryLeaderboardRows(offset, user.getString("id"), Event.getCurrent().getId());
                }
            } else {
                return queryLeaderboardRows(offset, user.getString("id"), Event.getCurrent().getId());
            }
        } catch (Exception e) {
            Log.e("TC : Leaderboard", "Error while getting loader board data");
            return null;
        }
    }
}
