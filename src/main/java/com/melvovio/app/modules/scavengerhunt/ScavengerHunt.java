/*
 * Tracks scavenger hunt scans: each scan is stored in the local scavengerhuntscan table and sent
 * to the server, and rows whose timestamplastupdate is null or "0" count as pending. recordScan
 * writes and uploads a scan, syncInBackground re-uploads pending rows off the main thread, and
 * fetchScavengerHunt pulls the server's scans since the newest stored timestamp and writes their
 * timestamps back. loadItems, allItemsScanned and findItemByScancode read the catalog, groups,
 * groupitems and metavalues tables joined with those scans. A per-event flag in shared preferences
 * records whether the explanation image was shown.
 */
package com.melvovio.app.modules.scavengerhunt;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ScavengerHunt {

    /**
     * Set by loadItems when a group has child groups; nothing in this class sets it back to false.
     */
    private boolean groupsFound = false;

    /**
     * The row is written with timestamplastupdate "0" before the upload, so it counts as pending.
     * uploadScan never changes it, so the row stays pending until fetchScavengerHunt stores a
     * server timestamp for it. userid is only stored for a logged-in session, while email is
     * stored whatever UserSession returns.
     */
    void recordScan(String eventId, String code) {
        ContentValues values = new ContentValues();
        values.put("appid", AppConfig2.appId);
        values.put("eventid", eventId);
        String userId = "";
        String email = UserSession.getEmail(TCApplication.getInstance().getApplicationContext());
        if (UserSession.isLoggedIn(TCApplication.getInstance().getApplicationContext())) {
            userId = UserSession.getUserId(TCApplication.getInstance().getApplicationContext());
            values.put("userid", userId);
        }
        values.put("email", email);
        values.put("catalogid", code);
        values.put("timestamplastupdate", "0");
        DatabaseHelper.insertRow("scavengerhuntscan", values);
        uploadScan(eventId, userId, email, code);
    }

    /**
     * Posts one scan to "scavengerhunt/add" with a new random UUID as its id on every call, so a
     * scan sent again by syncScans carries a different id. Empty user id or email values are left
     * out of the request. Without a connection it only logs and returns, and no path here touches
     * the local row.
     */
    private void uploadScan(String eventId, String userId, String email, String catalogid) {
        if (!NetworkUtils.isConnected()) {
            AppConfig2.Dev.log("Scavenger Hunt", "Scavenger hunt add failed : Internet not available");
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", UUID.randomUUID().toString()));
        params.add(new BasicNameValuePair("appid", AppConfig2.appId));
        params.add(new BasicNameValuePair("eventid", eventId));
        if(!StringUtils.isEmpty(userId))
            params.add(new BasicNameValuePair("userid", userId));
        if(!StringUtils.isEmpty(email))
            params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("catalogid", catalogid));
        try {
            String result = ApiClient.post("scavengerhunt/add", params);
            if (StringUtils.isEmpty(result)) {
                AppConfig2.Dev.log("Scavenger Hunt", "Scavenger hunt add failed : " + result);
                return;
            }
            JSONObject data = new JSONObject(result);
            String status = data.optString("status");
            // Statuses other than "200" are not logged.
            if (status.equals("200")) {
                AppConfig2.Dev.log("Scavenger Hunt", "Scavenger hunt add success added : " + catalogid);
            }
        } catch (Exception e) {
            AppConfig2.Dev.log("Scavenger Hunt", "Error while scavenger hunt add : " + e.getMessage());
        }
    }

    private void syncScans() {
        // Pending rows are those with timestamplastupdate null or "0", across all events; each is
        // uploaded again, with "" for a missing userid or email.
        List<DbRow> unSyncedScans = DatabaseHelper.queryAllMatching("scavengerhuntscan", "timestamplastupdate IS NULL OR timestamplastupdate =?", new String[]{"0"});
        for (DbRow unSynced : unSyncedScans) {
            AppConfig2.Dev.log("Scavenger Hunt", "Syncing item : " + unSynced.getValue("catalogid"));
            uploadScan(unSynced.getValue("eventid"), unSynced.getValue("userid", ""), unSynced.getValue("email", ""), unSynced.getValue("catalogid"));
        }
    }

    private String getLastSyncTimestamp(String eventid) {
        // Newest confirmed timestamp for the event; rows still at "0" or null are excluded, and
        // the comparison and ordering apply to the values as SQLite stores them.
        List<DbRow> lastsyncedscan = DatabaseHelper.queryRaw("SELECT timestamplastupdate FROM scavengerhuntscan WHERE timestamplastupdate > '0' AND timestamplastupdate IS NOT NULL AND eventid = ? ORDER BY timestamplastupdate DESC LIMIT 1", new String[]{eventid});

        // With no confirmed scans, the request asks from "0".
        if (lastsyncedscan.size() == 0) {
            return "0";
        } else {
            return lastsyncedscan.get(0).getValue("timestamplastupdate", "0");
        }
    }

    /**
     * Returns "FAILED" when offline, logged out, on an empty response or on any exception. It
     * returns "SUCCESS" otherwise, including for a status other than "200", in which case nothing
     * is stored.
     */
    String fetchScavengerHunt(String eventid) {
        if (!NetworkUtils.isConnected() || !UserSession.isLoggedIn(TCApplication.getInstance().getApplicationContext())) {
            AppConfig2.Dev.log("Scavenger Hunt", "Scavenger hunt get failed : Internet not available or User not login");
            return "FAILED";
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", eventid));
        params.add(new BasicNameValuePair("lastsynctimestamp", getLastSyncTimestamp(eventid)));
        String result = ApiClient.post("scavengerhunt/get", params);
        if (StringUtils.isEmpty(result)) {
            AppConfig2.Dev.log("Scavenger Hunt", "Scavenger hunt get failed : " + result);
            return "FAILED";
        }
        try {
            JSONObject data = new JSONObject(result);
            String status = data.optString("status");
            if (status.equals("200")) {
                JSONArray jsonArray = data.optJSONArray("data");
                // A missing "data" array counts as success with nothing stored.
                if (jsonArray == null || jsonArray.length() < 0) {
                    AppConfig2.Dev.log("Scavenger Hunt", "Scavenger hunt get success : No record found");
                    return "SUCCESS";
                }
                int count = jsonArray.length();
                try {
                    // All writes for the batch share one transaction. setTransactionSuccessful is
                    // only reached when the loop completes, and the finally block ends the
                    // transaction even when a row throws.
                    DatabaseHelper.beginTransaction();
                    for (int i = 0; i < count; i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        if (json == null) continue;

                        String timestamplastupdate = json.optString("timestamplastupdate");
                        String catalogid = json.optString("catalogid");
                        String userid = json.optString("userid");
                        // Entries missing timestamplastupdate, catalogid or userid are skipped.
                        if (!StringUtils.isEmpty(timestamplastupdate) && !StringUtils.isEmpty(catalogid) && !StringUtils.isEmpty(userid)) {
                            String whereClause = "catalogid =? AND userid =?";
                            String[] whereArgs = new String[]{catalogid, userid};
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("timestamplastupdate", timestamplastupdate);
                            // A local scan for the same catalog item and user gets the server
                            // timestamp, which also takes it out of the pending set. With no
                            // match, the entry is inserted as a new row carrying that timestamp
                            // plus the server's email, catalogid, eventid and userid.
                            int updatedRows = DatabaseHelper.updateWhereArgs("scavengerhuntscan", updateValues, whereClause, whereArgs);
                            if (updatedRows <= 0) {
                                updateValues.put("email", json.optString("email"));
                                updateValues.put("catalogid", catalogid);
                                updateValues.put("eventid", json.optString("eventid"));
                                updateValues.put("userid", json.optString("userid"));
                                DatabaseHelper.insertRow("scavengerhuntscan", updateValues);
                            }
                        }
                    }
                    DatabaseHelper.setTransactionSuccessful();
                } finally {
                    DatabaseHelper.endTransaction();
                }
            }
        } catch (Exception e) {
            AppConfig2.Dev.log("Scavenger Hunt", "Error while scavenger hunt get : " + e.getMessage());
            return "FAILED";
        }
        return "SUCCESS";
    }

    public void syncInBackground() {
        // uploads unsynced scans on a background scheduler
        io.reactivex.Observable.fromCallable(() -> {
            syncScans();
            // The returned value only satisfies fromCallable; the subscriber ignores it.
            return false;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(p -> {
        });
    }

    /**
     * A group with child groups lists those groups, built with 1 as the second argument along with
     * their image url; only a group without children lists its scavengerhunt catalog items, built
     * with 0.
     */
    List<HuntItem> loadItems(String groupId) {
        List<HuntItem> huntItems = new ArrayList<>();
        // "order_value +0 DESC" sorts numerically, highest first, then by name ignoring case.
        List<DbRow> groups = DatabaseHelper.queryWhereEqualsOrdered("groups", "parentid", groupId, "order_value +0 DESC, name COLLATE NOCASE");
        if (groups.size() > 0) {
            groupsFound = true;
            for (DbRow group : groups) {
                huntItems.add(new HuntItem(group.getValue("id"), 1, group.getValue("name"), "", group.getValue("imageurl", ""), "0"));
            }
        } else {
            // Item rows take the scancode from a metavalues entry named "Scancode" or "scancode"
            // and the scan timestamp from a scavengerhuntscan row for the item; the LEFT JOINs
            // keep items that have neither.
            List<DbRow> items = DatabaseHelper.queryRaw(
                    "SELECT catalog.*, metavalues.value, scavengerhuntscan.timestamplastupdate " +
                            "FROM catalog " +
                            "INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
                            "LEFT JOIN scavengerhuntscan ON scavengerhuntscan.catalogid == catalog.id " +
                            "LEFT JOIN metavalues ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode')" +
                            "WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == ? AND catalog.type = 'scavengerhunt' " +
                            "ORDER BY catalog.order_value +0 DESC, catalog.name COLLATE NOCASE", new String[]{groupId}
            );

            for (DbRow item : items) {
                huntItems.add(new HuntItem(item.getValue("id"), 0, item.getValue("name", ""), item.getValue("value", ""), "", item.getValue("timestamplastupdate", "")));
            }
        }

        return huntItems;
    }

    /**
     * Compares the count of scavengerhunt items in the group that have a scancode with the count
     * of distinct items in the group that the current email has scanned. For example, 6 items and
     * 6 distinct scans give true, 6 and 5 give false, and an empty group with no scans gives true
     * (0 == 0). A null session email is matched as "", as is a scan row with no email.
     */
    boolean allItemsScanned(String groupId) {
        String countSql = "SELECT count(*) FROM catalog " +
                "INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
                "INNER JOIN metavalues ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
                "WHERE groupitems.groupid = ? AND catalog.type = 'scavengerhunt' AND LOWER(groupitems.itemtable) == 'catalog' AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode') " +
                "ORDER BY catalog.order_value +0 DESC, catalog.name COLLATE NOCASE";
        int totalItems = DatabaseHelper.queryInt(countSql, new String[]{groupId});

        String email = UserSession.getEmail(TCApplication.getInstance().getApplicationContext());
        String countSql2 = "select count(DISTINCT scavengerhuntscan.catalogid) from scavengerhuntscan " +
                "INNER JOIN groupitems ON groupitems.itemid == scavengerhuntscan.catalogid " +
                "WHERE groupitems.groupid == ? AND IFNULL(scavengerhuntscan.email, '') == ?";
        int itemsScanned = DatabaseHelper.queryInt(countSql2, new String[]{groupId, email == null ? "" : email});

        return (totalItems == itemsScanned);
    }

    boolean isGroupsFound() {
        return groupsFound;
    }

    public void resetExplanationImage(String eventId) {
        setExplanationImageShown(eventId, false);
    }

    boolean isExplanationImageShown(String eventId) {
        // Per-event flag stored under "ExplanationImage_" plus the event id; it is false when
        // never set.
        return TCApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("ScavengerHunt", Context.MODE_PRIVATE)
                .getBoolean("ExplanationImage_" + eventId, false);
    }

    void setExplanationImageShown(String eventId, boolean explanationImageShown) {
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        TCApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("ScavengerHunt", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("ExplanationImage_" + eventId, explanationImageShown)
                .apply();
    }

    /**
     * Looks for the catalog item in the group whose scancode meta value equals the given code.
     * With no match it returns a bare HuntItem carrying only the scancode; otherwise it returns
     * the first match with its catalog id and scan timestamp.
     */
    public HuntItem findItemByScancode(String groupId, String scancode) {
        String sql = "SELECT metavalues.parentId, metavalues.value, scavengerhuntscan.timestamplastupdate " +
                "FROM metavalues " +
                "INNER JOIN catalog ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
                "INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
                "LEFT JOIN scavengerhuntscan ON scavengerhuntscan.catalogid == metavalues.parentId " +
                "WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == ? AND metavalues.value == ? AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode')";
        List<DbRow> items = DatabaseHelper.queryRaw(sql, new String[]{groupId, scancode});
        if (items.isEmpty()) {
            HuntItem huntItem = new HuntItem();
            huntItem.scancode = scancode;
            return huntItem;
        } else {
            // The values map is read without the defaults loadItems uses, so fields missing from
            // the row are passed as the map holds them.
            return new HuntItem(items.get(0).values.get("parentId"), 0, "", scancode, "", items.get(0).values.get("timestamplastupdate"));
        }
    }

    public int countPendingScans(String currentEventId) {
        // Same pending rule as syncScans, limited to one event.
        return DatabaseHelper.countMatching("scavengerhuntscan", "eventid =? AND (timestamplastupdate IS NULL OR timestamplastupdate =?)", new String[]{currentEventId, "0"});
    }
}
