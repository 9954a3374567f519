/*
 * On activity creation, builds a CheckInManager keyed to the session or, when there is none, to
 * the event. Camera scans and typed codes both go through handleScan to checkIn or checkOut. The
 * manager answers through onScanned, onFailed or onDone, and each of these resumes scanning.
 * Counters are redrawn from the manager on resume, on the count broadcast, after the server count
 * task succeeds and after each scan. The receiver is registered in onResume and unregistered in
 * onPause, so the two must stay paired.
 */
package com.melvovio.app.modules.checkin.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.tasks.TaskCallback;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.BaseScannerFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.OfflineStore;
import com.melvovio.app.utils.ScanUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

/**
 * Check-in (module 93): the staff scan badges at the event, or at the session of the argument {@code sessionid}.
 * A scanned code is checked in, or checked out once the menu has switched to checking out; the counters show who
 * is in, the check-outs and all check-ins (checkin/checkincount, or the device's check-ins when working offline).
 * The menu also checks out everybody and opens the scanning help.
 */
public class CheckInFragment extends BaseScannerFragment implements CheckInManager.ScanDoneCallback {

    /**
     * These are arbitrary distinct menu item ids, compared in onOptionsItemSelected to tell the
     * items apart.
     */
    private final int modeMenuId = 66;
    private final int checkoutAllMenuId = 67;
    private final int infoMenuId = 65;

    private String eventId;
    private String sessionId;
    private CheckInManager manager;
    /**
     * Starts false, so scans check in until the mode menu item flips it.
     */
    private boolean checkOutMode;
    private ViewGroup container;

    /**
     * onSuccess ignores the result string and just redraws the counters from the manager.
     */
    private final TaskCallback countCallback = new TaskCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            updateCounters();
        }

        @Override
        public void onError(String error) {
            AppConfig2.Dev.logError("CheckIn", "count not loaded: " + error);
        }
    };

    /**
     * Listens for the action named by the package name plus ".checkin_count_updated".
     */
    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounters();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super must be a ViewGroup, because the counter layout is appended
        // to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((ViewGroup) view).addView(inflater.inflate(R.layout.view_checkin_counter, (ViewGroup) view, false));
        ((TextView) view.findViewById(R.id.checkins_in_lbl)).setText(LocalizedText.getLocalized("checkin_label_checked_in"));
        ((TextView) view.findViewById(R.id.checkins_out_lbl)).setText(LocalizedText.getLocalized("checkin_label_checked_out"));
        ((TextView) view.findViewById(R.id.checkins_total_lbl)).setText(LocalizedText.getLocalized("checkin_label_total"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventId = getArguments().getString("eventid");
        sessionId = getArguments().getString("sessionid");
        // The manager gets a scope and the matching id. For example, sessionid "12" gives
        // ("session", "12"), and no sessionid gives ("event", eventId).
        manager = new CheckInManager(getActivity(), sessionId == null ? "event" : "session", sessionId == null ? eventId : sessionId);
        container = (ViewGroup) getView().findViewById(R.id.container);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters are first drawn from the manager's local data. The server count task runs only
        // when the device is online.
        getActivity().registerReceiver(countReceiver, new IntentFilter(getActivity().getPackageName() + ".checkin_count_updated"));
        updateCounters();
        if (NetworkUtils.isOnline(getActivity())) {
            new CheckinCountTask(getActivity(), countCallback).execute();
        }
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(countReceiver);
        super.onPause();
    }

    @Override
    public void onScanResult(com.google.zxing.Result result) {
        handleScan(ScanUtils.getCode(result));
    }

    @Override
    public void onCodeEntered(String code) {
        handleScan(code);
    }

    private void handleScan(String code) {
        // An empty code never reaches the manager, so no callback would resume scanning; the
        // scanner is restarted here instead.
        if (StringUtils.isEmpty(code)) {
            resumeScanning();
            return;
        }
        if (checkOutMode)
            manager.checkOut(code, this);
        else
            manager.checkIn(code, this);
    }

    final void updateCounters() {
        // Guards against calls from the receiver or a callback that arrive before
        // onActivityCreated or after the view is gone.
        if (manager == null || getView() == null)
            return;
        ((TextView) getView().findViewById(R.id.checkins_in)).setText(String.valueOf(manager.getCheckedInCount()));
        ((TextView) getView().findViewById(R.id.checkins_out)).setText(String.valueOf(manager.getCheckOutCount()));
        ((TextView) getView().findViewById(R.id.checkins_total)).setText(String.valueOf(manager.getCheckInCount()));
    }

    private void showResult(String text, String color) {
        if (getActivity() == null)
            return;
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_scan_result, container, false);
        textView.setText(text);
        textView.setBackgroundColor(Color.parseColor(color));
        // The newest result goes on top. Once a fifth row exists, the one at index 4 is dropped,
        // so at most four rows stay visible.
        container.addView(textView, 0);
        if (container.getChildCount() > 4)
            container.removeViewAt(4);
    }

    @Override
    public void onScanned(String scanCode, boolean alreadyCheckedIn) {
        // The state is read after the manager has handled the scan, and it picks both the tracked
        // action and the label.
        boolean checkedIn = manager.isCheckedIn(scanCode);
        Tracker.Analytics.trackEvent(checkedIn ? "checkin" : "checkout", sessionId == null ? "event" : "session", sessionId == null ? eventId : sessionId);
        DbRow registrant = CheckInManager.findRegistrantByScanCode(scanCode);
        // Without a matching registrant id, the raw scan code is shown. trim() removes the stray
        // space when a first name or last name is missing.
        String name = registrant.has("id") ? (registrant.get("firstname", "") + " " + registrant.get("name", "")).trim() : scanCode;
        String label = LocalizedText.getLocalized(alreadyCheckedIn ? "checkin_label_already_checked_in" : checkedIn ? "checkin_label_checked_in" : "checkin_label_checked_out");
        // The already-checked-in case gets its own colour; new check-ins and check-outs share the
        // other one.
        showResult(name + ": " + label, alreadyCheckedIn ? "#99FF9800" : "#994CAF50");
        updateCounters();
        resumeScanning();
    }

    @Override
    public void onFailed(String registrantId, String scanCode, String reason) {
        String message = reason;
        // Known server reasons map to localised text. Any other non-empty reason is shown
        // verbatim.
        if ("RESULT_INVALID_REGISTRANT".equals(reason) || StringUtils.isEmpty(reason))
            message = LocalizedText.getLocalized("checkin_label_invalid_code");
        else if ("RESULT_ACCESS_DENIED".equals(reason) || "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED".equals(reason))
            message = LocalizedText.getLocalized("checkin_label_access_denied");
        showResult(scanCode + ": " + message, "#99F44336");
        resumeScanning();
    }

    @Override
    public void onDone() {
        resumeScanning();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The check-out items appear unless the event's checkinsettings row has disablecheckout
        // "1". A missing value counts as "0".
        if (!DatabaseHelper.findFirst("checkinsettings", "eventid", eventId).get("disablecheckout", "0").equals("1")) {
            // The title names the mode that a tap will switch to, not the current mode.
            menu.add(0, modeMenuId, 0, LocalizedText.getLocalized(checkOutMode ? "checkin_label_check_in" : "checkin_label_check_out"));
            menu.add(0, checkoutAllMenuId, 0, LocalizedText.getLocalized("checkin_label_check_out_all"));
        }
        MenuItem item = menu.add(0, infoMenuId, 0, "info");
        item.setIcon(R.drawable.icon_question_nav);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == modeMenuId) {
            checkOutMode = !checkOutMode;
            item.setTitle(LocalizedText.getLocalized(checkOutMode ? "checkin_label_check_in" : "checkin_label_check_out"));
        } else if (item.getItemId() == checkoutAllMenuId) {
            // processPendingScans runs on a new thread. The count task is then posted to rootView
            // so that it starts on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    manager.processPendingScans();
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            new CheckinCountTask(rootView.getContext(), countCallback).execute();
                        }
                    });
                }
            }).start();
        } else if (item.getItemId() == infoMenuId) {
            Intent intent = new Intent();
            intent.putExtra("screen", "checkin");
            Navigator.navigate(getActivity(), intent, Navigator.SCREEN_INFO, LocalizedText.getLocalized("leadtracking_label_explain_navbar_title"));
        }
        // Every item, handled here or not, is also passed on to super.
        return super.onOptionsItemSelected(item);
    }
}
