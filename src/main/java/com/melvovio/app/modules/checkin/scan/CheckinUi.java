package com.melvovio.app.modules.checkin.scan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.Cell;

public class CheckinUi {


    public static void addCheckinCell(final ViewGroup layout, final String eventID, final String sessionID, final FragmentActivity activity, boolean compactStyle, boolean useProgress, boolean showIcon) {
        if (!FeatureFlags.isModuleEnabled(FeatureFlags.checkin, eventID))
            return;

        if (!UserSession.isLoggedIn(activity))
            return;

        final DbRow login = UserSession.getUser(activity);

        if (!login.has("id") || !login.has("scancode"))
            return;

        if (DatabaseHelper.findFirst("checkinsettings", "eventid", eventID).get(sessionID == null ? "selfserviceeventcheckin" : "selfservicesessioncheckin", "0").equals("0"))
            return;

        layout.setVisibility(View.VISIBLE);

        final boolean checkedin = new CheckInManager(activity, sessionID == null ? "event" : "session", sessionID == null ? eventID : sessionID).isCheckedIn(login.get("scancode", null));
        final Cell cell;
        if (compactStyle) {
            if (showIcon)
                cell = ViewHelper.addCompactCell(layout, LocalizedText.getLocalized(checkedin ? "checkin_label_check_out" : "checkin_label_check_in"), null, ViewHelper.getTintedDrawable(layout.getContext(), R.drawable.icon_checkin, LocalizedText.getColor("actionImageOverlayColor")));

            else
                cell = ViewHelper.addCompactCell(layout, LocalizedText.getLocalized(checkedin ? "checkin_label_check_out" : "checkin_label_check_in"), null, checkedin ? layout.getResources().getDrawable(R.drawable.ic_checkout) : layout.getResources().getDrawable(R.drawable.ic_checkin));
        } else {

            cell = ViewHelper.addCell(layout, LocalizedText.getLocalized(checkedin ? "checkin_label_check_out" : "checkin_label_check_in"), null, ViewHelper.getTintedDrawable(layout.getContext(), R.drawable.icon_checkin, LocalizedText.getColor("actionImageOverlayColor")));
            cell.applyStyle();
        }
        cell.setOnClickListener(new CellClickListener(cell, eventID, sessionID, activity, useProgress, showIcon));


        cell.setBackgroundDrawable(ViewHelper.getCellBackground());


    }

    private static void checkinFromMenu(final MenuItem menuItem, String eventID, String sessionID, FragmentActivity activity) {
        final DbRow login = UserSession.getUser(activity);

        CheckInManager checkinService = new CheckInManager(activity, sessionID == null ? "event" : "session", sessionID == null ? eventID : sessionID);
        CheckInManager.ScanDoneCallback cb = new MenuScanCallback(sessionID, eventID, checkinService, menuItem);

        if (checkinService.isCheckedIn(login.get("scancode")))
            checkinService.checkOut(login.get("scancode"), cb);
        else
            checkinService.checkIn(login.get("scancode"), cb);
    }

    static class CellClickListener implements View.OnClickListener {

        private ProgressDialog progressDialog;
        Cell cell;
        String eventID;
        String sessionID;
        FragmentActivity activity;
        private boolean useProgress;
        boolean showIcon;

        public CellClickListener(Cell cell, String eventID, String sessionID, FragmentActivity activity, boolean useProgress, boolean showIcon) {
            this.cell = cell;
            this.eventID = eventID;
            this.sessionID = sessionID;
            this.activity = activity;
            this.useProgress = useProgress;
            this.showIcon = showIcon;
        }

        final void dismissProgress() {
            if (!useProgress || progressDialog == null)
                return;

            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        private void showProgress() {
            if (!useProgress)
                return;

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }

        @Override
        public void onClick(View view) {
            view.setEnabled(false);

            if (!UserSession.isLoggedIn(activity)) {
                startLogin(activity);
                view.setEnabled(true);
            } else {
                showProgress();

                final DbRow login = UserSession.getUser(activity);
                CheckInManager checkinService = new CheckInManager(activity, sessionID == null ? "event" : "session", sessionID == null ? eventID : sessionID);

                if (checkinService.isCheckedIn(login.get("scancode")))
                    checkinService.checkOut(login.get("scancode"), new CheckInCellCallback(this, checkinService, login, view));
                else
                    checkinService.checkIn(login.get("scancode"), new CheckInCallback(this, checkinService, login, view));


            }
        }
    }

    static private void startLogin(Activity a) {
        Intent i = Login.createIntent(a);
        i.putExtra("homebutton", true);
        i.putExtra("restart", true);
        a.startActivityForResult(i, 0);
    }

    public static void addCheckinMenuItem(Menu menu, MenuInflater inflater, String eventID, String sessionID, FragmentActivity act) {

        if (!FeatureFlags.isModuleEnabled(FeatureFlags.checkin, eventID))
            return;

        if (FeatureFlags.isEnabled(FeatureFlags.hideCheckinMenu))
            return;

        final DbRow login;
        if (UserSession.isLoggedIn(act)) {
            login = UserSession.getUser(act.getApplicationContext());
        } else
            login = null;

        if (login == null || !login.has("id") || !login.has("scancode"))
            return;

        if (DatabaseHelper.findFirst("checkinsettings", "eventid", eventID).get(sessionID == null ? "selfserviceeventcheckin" : "selfservicesessioncheckin", "0").equals("0"))
            return;

        final int size = menu.size();

        if (sessionID != null) {
            if (DatabaseHelper.findFirst("sessions", "id", sessionID).get("meeting", "").equals("1"))
                return;
        }
        final CheckInManager checkinService = new CheckInManager(act, sessionID == null ? "event" : "session", sessionID != null ? sessionID : eventID);

        // 68434 is the item id recognised by onCheckinMenuItemSelected
        MenuItem menuItem = menu.add(0, 68434, 0, LocalizedText.getLocalized(checkinService.isCheckedIn(login.get("scancode")) ? "checkin_label_check_out" : "checkin_label_check_in"));

        if (size == 0) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setIcon(ViewHelper.getTintedDrawable(act, R.drawable.ic_checkin, LocalizedText.getColor("navigationColor")));

        } else {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        }


    }

    public static void onCheckinMenuItemSelected(MenuItem item, String eventID, String sessionID, FragmentActivity activity) {

        if (item.getItemId() == 68434) {
            if (!UserSession.isLoggedIn(activity)) {
                startLogin(activity);
            } else {
                checkinFromMenu(item, eventID, sessionID, activity);
            }
        }

    }

}
