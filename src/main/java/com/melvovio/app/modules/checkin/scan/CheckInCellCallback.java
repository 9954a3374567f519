package com.melvovio.app.modules.checkin.scan;

import android.view.View;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

class CheckInCellCallback implements CheckInManager.ScanDoneCallback {
    final CheckinUi.CellClickListener listener;
    final CheckInManager manager;
    final DbRow registrant;
    final View view;

    CheckInCellCallback(CheckinUi.CellClickListener listener, CheckInManager manager, DbRow registrant, View view) {
        this.listener = listener;
        this.manager = manager;
        this.registrant = registrant;
        this.view = view;
    }

    @Override public void onScanned(String scanCode, boolean synced) {
        DbRow session = DatabaseHelper.findFirst(listener.sessionID == null ? "events" : "sessions", "id", listener.sessionID == null ? listener.eventID : listener.sessionID);

        session.getString("name");

        if (manager.isCheckedIn(registrant.getString("scancode"))) {
            Tracker.Analytics.trackEvent("checkin", StringUtils.isEmpty(listener.sessionID) ? "event" : "session", StringUtils.isEmpty(listener.sessionID) ? listener.eventID : listener.sessionID);
        } else {
            Tracker.Analytics.trackEvent("checkout", StringUtils.isEmpty(listener.sessionID) ? "event" : "session", StringUtils.isEmpty(listener.sessionID) ? listener.eventID : listener.sessionID);
        }
        boolean isCheckIn = manager.isCheckedIn(registrant.getString("scancode"));
        listener.cell.setText(LocalizedText.getLocalized(isCheckIn ? "checkin_label_check_out" : "checkin_label_check_in"));
        if (listener.showIcon) {
            listener.cell.setIcon(listener.cell.getResources().getDrawable(R.drawable.icon_checkin), true);
        } else {
            listener.cell.setIcon(isCheckIn ? listener.cell.getResources().getDrawable(R.drawable.ic_checkout) : listener.cell.getResources().getDrawable(R.drawable.ic_checkin), false);
        }
        listener.dismissProgress();
        view.setEnabled(true);
    }

    @Override public void onFailed(String uniqueRegistrantId, String scanCode, String reason) {
        String displayMessage = reason;
        switch (reason) {
            case "RESULT_INVALID_REGISTRANT":
                displayMessage = LocalizedText.getLocalized("checkin_label_invalid_code");
                break;
            case "RESULT_ACCESS_DENIED":
                displayMessage = LocalizedText.getLocalized("checkin_label_access_denied");
                break;
            case "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED":
                displayMessage = LocalizedText.getLocalized("checkin_label_access_denied");
                break;
        }
        AlertDialogs.showAlert(listener.activity, false, "", displayMessage);
        listener.dismissProgress();
        view.setEnabled(true);
    }

    @Override
    public void onDone() {
        listener.dismissProgress();
        view.setEnabled(true);
    }
}
