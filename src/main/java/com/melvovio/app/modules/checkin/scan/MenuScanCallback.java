/*
 * Handles a finished scan by recording a check-in or check-out analytics event and relabeling a
 * menu item so it offers the opposite action. The scope is the session when sessionID is set,
 * otherwise the event. onDone and onFailed do nothing.
 */
package com.melvovio.app.modules.checkin.scan;

import android.view.MenuItem;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

final class MenuScanCallback implements CheckInManager.ScanDoneCallback {
        MenuScanCallback(String sessionID, String eventID, CheckInManager checkinService, MenuItem menuItem) {
            super();

            this.sessionID = sessionID;
            this.eventID = eventID;
            this.checkinService = checkinService;
            this.menuItem = menuItem;


        }

        final String sessionID;
        final String eventID;
        final CheckInManager checkinService;
        final MenuItem menuItem;


        @Override
        public void onDone() {

        }

        @Override
        public void onScanned(String email, boolean checkedin) {
            // A null sessionID selects the events table and the event id; any other value selects
            // the sessions table.
            String tablefie = sessionID == null ? "events" : "sessions";
            String id = sessionID == null ? eventID : sessionID;

            String name = DatabaseHelper.findFirst(tablefie, "id", id).get("name");


            // The checkedin argument is replaced by CheckInManager's current state for the email,
            // so the label follows the manager rather than the scan report.
            checkedin = checkinService.isCheckedIn(email);

            if (checkedin) {

                // This check uses isEmpty, so an empty sessionID is tracked with event scope.
                Tracker.Analytics.track("checkin", StringUtils.isEmpty(sessionID) ? "event" : "session", StringUtils.isEmpty(sessionID) ? eventID : sessionID);

            } else
                Tracker.Analytics.track("checkout", StringUtils.isEmpty(sessionID) ? "event" : "session", StringUtils.isEmpty(sessionID) ? eventID : sessionID);

            // A checked-in attendee gets the check-out label, and a checked-out one gets the
            // check-in label.
            menuItem.setTitle(LocalizedText.getLocalized(checkedin ? "checkin_label_check_out" : "checkin_label_check_in"));

        }

        @Override
        public void onFailed(String email, String error, String exception) {

        }


    }
