/*
 * Records check-ins and check-outs for one event or session, given as a parent type and id at
 * construction, as rows in the local checkins table, and reports state and counts from them.
 * checkIn and checkOut apply the offline access rules, write a row through insertCheckin or
 * insertCheckout, then either hand its id to CheckinSync when online or report back at once
 * through a ScanDoneCallback. Ids come from nextCheckinId, and isCheckedIn and the count methods
 * read the same table, the counts falling back to the checkincount table when the offline store
 * isn't available for the current event. Static helpers look up registrants and remove check-ins.
 */
package com.melvovio.app.modules.checkin.scan;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.OfflineStore;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CheckInManager {
    /**
     * parentType is compared with "event" and "session"; parentType and parentId go into every row
     * written and every query made here.
     */
    private String parentId;
    private String parentType;
    private Context context;

    public CheckInManager(Context context, String type, String id) {
        this.context = context;
        this.parentType = type;
        this.parentId = id;
    }

    /**
     * Digits and colons aren't SimpleDateFormat pattern letters, so this yields today's
     * device-local date with the fixed time 23:59:59, which DateFormatter2 converts for the
     * current event; getCheckedInCount uses it as the upper bound.
     */
    public static String endOfToday() {
        Date today = new Date();
        SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String value = dt2.format(today);
        return DateFormatter2.convertToTimestamp(Event.getInstance().getId(), value);
    }

    /**
     * The 00:00:00 counterpart of endOfToday, used as the lower bound of today's window.
     */
    public static String startOfToday() {
        Date today = new Date();
        SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String value = dt2.format(today);
        Log.v("FRD_TIME", "Start of today: " + value);
        return DateFormatter2.convertToTimestamp(Event.getInstance().getId(), value);
    }

    /**
     * Returns one more than the largest id, or "1" on an empty table; ordering by id +0 compares
     * ids as numbers, so with ids "9" and "10" the top row is "10" and the result "11".
     */
    private String nextCheckinId() {
        if(DatabaseHelper.countRows("checkins") == 0)
            return "1";

        DbRow r = DatabaseHelper.findRowOrdered("checkins", "id +0 DESC");
        String id = r.getString("id");

        return String.valueOf(Integer.valueOf(id) + 1);
    }

    //Delete an unsynced checkin locally, otherwise mark it deleted and remove it remotely
    public static void deleteCheckin(final Context ctx, final String id) {

        DbRow r = DatabaseHelper.findFirst("checkins", "id", id);
        // A row without a synced value is treated as unsynced and deleted outright; otherwise it
        // is flagged deleted and marked unsynced again before CheckinSync is asked to remove it.
        if(r.getStringOrDefault("synced", "0").equals("0")) {
            DatabaseHelper.deleteRows("checkins", "id", id);
        } else {
            ContentValues values = new ContentValues();
            values.put("deleted", "1");
            values.put("synced", "0");

            DatabaseHelper.updateWhere("checkins", values, "id == '"+id+"'");

            CheckinSync.deleteCheckin(ctx, id);
        }
    }


    //Check out every registrant whose latest action here is a checkin
    public void processPendingScans() {
        // SQLite takes the bare action column from the row holding MAX(timestamp) in each
        // registrant group, so only registrants whose newest row here is a checkin come back.
        String query = "SELECT * FROM checkins WHERE "
                + "parenttype = '" + this.parentType + "' AND parentid = '" + this.parentId
                + "' GROUP BY registrantid HAVING MAX(timestamp) AND action = 'checkin' ORDER BY time DESC";

        for (DbRow row : DatabaseHelper.rawQueryList(query)) {
            // Rows stored without a scan code take it from the registrant table; if that is empty
            // too the row is skipped.
            String scanCode = "";
            if (row.hasKey("scancode")) {
                scanCode = row.getString("scancode");
            } else {
                scanCode = getRegistrantById(row.getString("registrantid")).getString("scancode");
            }

            if (!StringUtils.isEmpty(scanCode)) {
                insertCheckout(scanCode);
            }
        }
        // The local checkout rows are written in every case; without the offline store for the
        // current event, CheckinSync.checkoutAll is also called for this parent.
        if (!OfflineStore.OfflineCheckIn.isOfflineAvailable(context, Event.getInstance().getId()))
            CheckinSync.checkoutAll(context, this.parentType, this.parentId);
    }

    /**
     * With the offline store, checkin rows for this parent are grouped by registrant and calendar
     * day of timestamp, so a registrant scanned three times one day and once the next counts 2.
     * Otherwise checkincount is read from the stored row: for an event the one with no session id
     * whose eventid is parentId, for a session the one whose sessionid is parentId, with a missing
     * value read as 0.
     */
    public int getCheckInCount() {
        int total = 0;
        String eventId = Event.getInstance().getId();
        if (OfflineStore.OfflineCheckIn.isOfflineAvailable(context, eventId)) {
            if (parentType.equals("event")) {
                total = DatabaseHelper.countQuery(
                        "checkins",
                        "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?",
                        new String[]{eventId, "checkin", parentType, parentId},
                        "checkins.registrantid , date(datetime(timestamp))");
            } else {
                total =  DatabaseHelper.countQuery(
                        "checkins",
                        "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?",
                        new String[]{eventId, "checkin", parentType, parentId},
                        "checkins.registrantid , date(datetime(timestamp))");
            }
        } else {
            if (parentType.equals("event")) {
                total = Integer.parseInt(DatabaseHelper.findFirst("checkincount", "sessionid IS NULL AND eventid", parentId).getStringOrDefault("checkincount", "0"));
            } else {
                total = Integer.parseInt(DatabaseHelper.findFirst("checkincount", "sessionid", parentId).getStringOrDefault("checkincount", "0"));
            }
        }
        return total;
    }

    /**
     * Counts registrants whose newest row for this parent is a checkin, by the same bare-column
     * rule as processPendingScans; for an event only rows timestamped strictly between
     * startOfToday and endOfToday are grouped, so earlier days' open check-ins don't count.
     * Without the offline store it reads incount instead.
     */
    public int getCheckedInCount() {
        int total = 0;
        if (OfflineStore.OfflineCheckIn.isOfflineAvailable(context, Event.getInstance().getId())) {
            String eventId = Event.getInstance().getId();
            if (parentType.equals("event")) {
                total = DatabaseHelper.countQuery(
                        "checkins",
                        "eventid = ? AND timestamp > ? AND timestamp < ? AND parenttype = ? AND parentid = ?",
                        new String[]{eventId, startOfToday(), endOfToday(), parentType, parentId},
                        "checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ");
            } else {
                total = DatabaseHelper.countQuery(
                        "checkins",
                        "eventid = ? AND parenttype = ? AND parentid = ?",
                        new String[]{eventId, parentType, parentId},
                        "checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ");
            }
        } else {
            if (parentType.equals("event")) {
                total = Integer.parseInt(DatabaseHelper.findFirst("checkincount", "sessionid IS NULL AND eventid", parentId).getStringOrDefault("incount", "0"));
            } else {
                total = Integer.parseInt(DatabaseHelper.findFirst("checkincount", "sessionid", parentId).getStringOrDefault("incount", "0"));
            }
        }
        return total;
    }

    /**
     * Mirrors getCheckInCount for checkout rows, or the checkoutcount column when reading the
     * stored totals.
     */
    public int getCheckOutCount() {
        int total = 0;
        String eventId = Event.getInstance().getId();
        if (OfflineStore.OfflineCheckIn.isOfflineAvailable(context, eventId)) {
            if (parentType.equals("event")) {
                total = DatabaseHelper.countQuery(
                        "checkins",
                        "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?",
                        new String[]{eventId, "checkout", parentType, parentId},
                        "checkins.registrantid , date(datetime(timestamp))");
            } else {
                total = DatabaseHelper.countQuery(
                        "checkins",
                        "eventid = ? AND action = ? AND parenttype = ? AND parentid = ?",
                        new String[]{eventId, "checkout", parentType, parentId},
                        "checkins.registrantid , date(datetime(timestamp))");
            }
        } else {
            if (parentType.equals("event")) {
                total = Integer.parseInt(DatabaseHelper.findFirst("checkincount", "sessionid IS NULL AND eventid", parentId).getStringOrDefault("checkoutcount", "0"));
            } else {
                total = Integer.parseInt(DatabaseHelper.findFirst("checkincount", "sessionid", parentId).getStringOrDefault("checkoutcount", "0"));
            }
        }
        return total;
    }

    public boolean isCheckedIn(String barcode) {
        // Takes the row with the highest id for this parent and scan code; with no such row the
        // action defaults to "checkout", so an unknown code reads as not checked in.
        DbRow row = DatabaseHelper.findRow("checkins", "parenttype = '" + parentType + "' AND parentid = '" + parentId + "' AND scancode", barcode, "id DESC");
        String action = row.getStringOrDefault("action", "checkout");
        return (action.equals("checkin"));
    }

    public void checkIn(String barcode, ScanDoneCallback callback) {
        // Event-level settings; a missing restrict or percentage value is read as "0", which
        // leaves that rule off.
        DbRow s = DatabaseHelper.findFirst("checkinsettings", "eventid", Event.getInstance().getId());
        boolean isOnline = NetworkUtils.isOnline(context);
        boolean restrict = s.getStringOrDefault("restrict", "0").equals("1");
        boolean checkinPercentageSet =
                !s.getStringOrDefault("sessionlastallowedcheckinpercentage", "0").equals("0");
        boolean offlineAvailable =
                OfflineStore.OfflineCheckIn.isOfflineAvailable(context, Event.getInstance().getId());
        // The access rules below run only when the offline store is available for the current
        // event; otherwise the scan goes straight to the recording step.
        if (offlineAvailable) {
            if (this.parentType.equals("session")) {
                DbRow r = DatabaseHelper.findFirst("sessions", "id", parentId);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    String percentage = s.getStringOrDefault("sessionlastallowedcheckinpercentage", "0");
                    int checkinPercentage = Integer.parseInt(percentage);

                    // Refuse the checkin once the allowed share of the session has elapsed
                    if (checkinPercentage > 0) {
                        Date sessionStartDate = f.parse(r.getString("startdate"));
                        Date sessionEndDate = f.parse(r.getString("enddate"));
                        // All times in this check are whole seconds since the epoch.
                        long sessionStartMillis = TimeUnit.MILLISECONDS.toSeconds(sessionStartDate.getTime());
                        long sessionEndMillis = TimeUnit.MILLISECONDS.toSeconds(sessionEndDate.getTime());
                        long sessionDuration = sessionEndMillis - sessionStartMillis;
                        long currentMillis = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                        // Example: a session from 10:00 to 12:00 lasts 7200 s; at 25 the limit is
                        // 7200/100*25 = 1800 s, so scans from 10:30 on are refused. The division
                        // truncates first, so a 150 s session at 50 gives 1*50 = 50 s.
                        if ((currentMillis - sessionStartMillis) >= ((sessionDuration / 100) * checkinPercentage)) {
                            if (callback != null) {
                                // The reason passed here is localized text rather than a result
                                // code.
                                callback.onFailed(null, barcode, LocalizedText.getLocalized("checkin_label_access_denied"));
                            }
                            return;
                        }
                    }
                } catch (ParseException ignored) {}

                // A restricted session also needs a non-deleted personal_download row for the
                // registrant in this event; a scan code matching no registrant fails as invalid
                // first.
                if (r.getStringOrDefault("restrict", "0").equals("1")) {
                    DbRow row = findRegistrantByScanCode(barcode);
                    if (!row.hasKey("id")) {
                        callback.onFailed(null, barcode, "RESULT_INVALID_REGISTRANT");
                        return;
                    }

                    String query = "eventid = ? AND registrantid = ? AND isdeleted = 0";
                    int count = DatabaseHelper.countMatching("personal_download",
                            query, new String[]{Event.getInstance().getId(), row.getString("id")});
                    if (count == 0) {
                        callback.onFailed(null, barcode, "RESULT_ACCESS_DENIED");
                        return;
                    }
                }
            } else if (restrict) {
                // At event level, restrict only requires the scan code to belong to a registrant
                // of the current event.
                DbRow row = findRegistrantByScanCode(barcode);
                if (!row.hasKey("id")) {
                    callback.onFailed(null, barcode, "RESULT_INVALID_REGISTRANT");
                    return;
                }
            }
        }

        // Recording is skipped only when offline with no offline store and a percentage set, and
        // then the callback just gets onDone. Online, the new row's id goes to
        // CheckinSync.startCheckin with the callback; offline, onScanned is called at once with
        // synced false.
        if (isOnline || offlineAvailable || !checkinPercentageSet) {
            String checkinId = insertCheckin(barcode);
            if (isOnline) {
                CheckinSync.startCheckin(context, checkinId, callback);
            } else {
                callback.onScanned(barcode, false);
            }
        } else {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Same flow as checkIn without the session time window, so a check-out is never refused for
     * lateness; the restriction checks and the recording rule are unchanged.
     */
    public void checkOut(String barcode, ScanDoneCallback callback) {
        DbRow s = DatabaseHelper.findFirst("checkinsettings", "eventid", Event.getInstance().getId());
        boolean isOnline = NetworkUtils.isOnline(context);
        boolean restrict = s.getStringOrDefault("restrict", "0").equals("1");
        boolean checkinPercentageSet =
                !s.getStringOrDefault("sessionlastallowedcheckinpercentage", "0").equals("0");
        boolean offlineAvailable =
                OfflineStore.OfflineCheckIn.isOfflineAvailable(context, Event.getInstance().getId());
        if (offlineAvailable) {
            if (this.parentType.equals("session")) {
                DbRow r = DatabaseHelper.findFirst("sessions", "id", parentId);
                if (r.getStringOrDefault("restrict", "0").equals("1") && offlineAvailable) {
                    DbRow row = findRegistrantByScanCode(barcode);
                    if (!row.hasKey("id")) {
                        callback.onFailed(null, barcode, "RESULT_INVALID_REGISTRANT");
                        return;
                    }

                    String query = "eventid = ? AND registrantid = ? AND isdeleted = 0";
                    int count = DatabaseHelper.countMatching("personal_download",
                            query, new String[]{Event.getInstance().getId(), row.getString("id")});
                    if (count == 0) {
                        callback.onFailed(null, barcode, "RESULT_ACCESS_DENIED");
                        return;
                    }
                }
            } else if (restrict) {
                DbRow row = findRegistrantByScanCode(barcode);
                if (!row.hasKey("id")) {
                    callback.onFailed(null, barcode, "RESULT_INVALID_REGISTRANT");
                    return;
                }
            }
        }

        if (isOnline || offlineAvailable || !checkinPercentageSet) {
            String checkoutId = insertCheckout(barcode);
            if (isOnline) {
                CheckinSync.startCheckin(context, checkoutId, callback);
            } else {
                callback.onScanned(barcode, false);
            }
        } else {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Writes a pending checkin row (synced "0", deleted "0") under the next id, with epoch
     * milliseconds in time and a formatted local date in timestamp, the column the count and state
     * queries group and filter on.
     */
    public String insertCheckin(String barcode) {
        long t = new Date().getTime();
        String id = nextCheckinId();
        String dateString = DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm:ss");

        ContentValues values = new ContentValues();
        // registrantid is set only when the scan code matches a registrant of the current event;
        // otherwise the row keeps just the scan code.
        DbRow r = findRegistrantByScanCode(barcode);
        if (r.hasKey("id")) {
            values.put("registrantid", r.getString("id"));
        }

        values.put("id", id);
        values.put("time", t);
        values.put("eventid", Event.getInstance().getId());
        values.put("scancode", barcode);
        values.put("timestamp", dateString);
        values.put("ischeckin", "1");
        values.put("action", "checkin");
        values.put("deleted", "0");
        values.put("synced", "0");
        values.put("from_downloader", "0");
        values.put("parenttype", parentType);
        values.put("parentid", parentId);

        DatabaseHelper.insertRow("checkins", values);

        return id;
    }

    /**
     * Same as insertCheckin but with action "checkout" and ischeckin "0".
     */
    public String insertCheckout(String barcode) {
        long t = new Date().getTime();
        String id = nextCheckinId();
        String dateString = DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm:ss");

        ContentValues values = new ContentValues();
        DbRow r = findRegistrantByScanCode(barcode);
        if (r.hasKey("id")) {
            values.put("registrantid", r.getString("id"));
        }

        values.put("id", id);
        values.put("scancode", barcode);
        values.put("time", t);
        values.put("eventid", Event.getInstance().getId());
        values.put("timestamp", dateString);
        values.put("ischeckin", "0");
        values.put("action", "checkout");
        values.put("deleted", "0");
        values.put("synced", "0");
        values.put("from_downloader", "0");
        values.put("parenttype", parentType);
        values.put("parentid", parentId);
        DatabaseHelper.insertRow("checkins", values);

        return id;
    }

    public void release() {

    }

    public static DbRow getRegistrantById(String id) {
        return DatabaseHelper.findFirst("registrant", "id", id);
    }

    public static DbRow findRegistrantByScanCode(String scanCode) {
        // Matches on both the current event and the scan code, so a code from another event finds
        // nothing; callers treat a row without an id key as no match.
        return DatabaseHelper.queryFirstMatching("registrant",
                "eventid = ? AND scancode = ?", new String[]{Event.getInstance().getId(), scanCode});
    }

    /**
     * onScanned reports a recorded scan and whether it was synced, onFailed a refusal with a
     * result code or message (this class passes the registrant id as null), and onDone an end with
     * nothing recorded.
     */
    public interface ScanDoneCallback {
        void onScanned(String scanCode, boolean synced);

        void onFailed(String registrantId, String scanCode, String reason);

        void onDone();
    }
}
