/*
 * Takes lead codes from the camera or from typed input for one event and sends both through
 * handleScan. handleScan skips codes already stored as non-deleted leads and shows an "already
 * scanned" banner. For a new code it shows a progress dialog and starts a background task that
 * passes a new lead row to LeadManager.addLead. Result banners are added at the top of the
 * container, which keeps four at most, and each banner is handed to a timer. The event id,
 * container and dialog are set in onActivityCreated, and handleScan relies on them.
 */
package com.melvovio.app.modules.leadtracking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.attendee.lead.LeadManager;
import com.melvovio.app.modules.attendee.lead.LeadManager.LeadRequestListener;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.BaseScannerFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ScanUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import ezvcard.property.SimpleProperty;

public class LeadScannerFragment extends BaseScannerFragment implements BackgroundTaskUtil.IBackgroundTask {
    ProgressDialog progressDialog;
    ViewGroup container;
    private String eventId;

    /**
     * The scanned code is appended to this prefix, so each code gets its own task id, and a repeat
     * of a code whose add is still running starts no second task.
     */
    private final String LEAD_ADD_TASK_ID = "TASK_ID_LEAD_ADD";

    /**
     * Both ids are matched in onOptionsItemSelected, but onCreateOptionsMenu adds only the info
     * item.
     */
    private int backMenuId = 64;
    private int infoMenuId = 65;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments holding "eventid", otherwise getArguments() is null here.
        eventId = getArguments().getString("eventid");

        container = (ViewGroup) getView().findViewById(R.id.container);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"));
        // Not cancelable, so the user cannot dismiss the dialog while an add is in progress.
        progressDialog.setCancelable(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onScanResult(com.google.zxing.Result result) {
        String code = ScanUtils.getCode(result);
        // The tracking id comes from FeatureFlags for this event and is sent with the raw code
        // before any duplicate check.
        String trackingId = FeatureFlags.getLauncherId("91", eventId);
        Tracker.Analytics.trackEvent("scannedlead", "launcher", trackingId, code);

        handleScan(code);
    }

    @Override
    public void onCodeEntered(String code) {
        handleScan(code);
    }

    private void handleScan(String code) {
        // Posted on every call before the duplicate check, so it runs 250 ms later whether the
        // code is new or already known.
        new Handler().postDelayed(new DelayedScanRunnable(this), 250);

        // A code may be stored with or without a "usr"/"USR" prefix, so all variants are checked
        String value = code;
        String barCode = value;
        // Example: "usr123" and "USR123" both give "123", and "abc" is unchanged.
        if (value.startsWith("usr"))
            barCode = value.replaceFirst("usr", "");
        if (value.startsWith("USR"))
            barCode = value.replaceFirst("USR", "");


        // Each lookup runs only while the count is still zero; scanning "123" checks "123", then
        // "usr123", then "USR123". The column argument carries the extra deleted == '0' condition,
        // so soft-deleted leads do not count.
        int exists = DatabaseHelper.countWhere("leads", "deleted == '0' AND scannedcode", barCode);
        if (exists <= 0)
            exists = DatabaseHelper.countWhere("leads", "deleted == '0' AND scannedcode", "usr" + barCode);
        if (exists <= 0)
            exists = DatabaseHelper.countWhere("leads", "deleted == '0' AND scannedcode", "USR" + barCode);

        if (exists > 0) {
            showAlreadyScanned();
        } else {
            // The dialog is shown even when a task for this code is already running and no new
            // task starts.
            progressDialog.show();

            DbRow addLead = new DbRow();
            // Stores the code exactly as scanned, prefix included, not the stripped value used for
            // the duplicate check.
            addLead.values.put("scannedcode", code);
            addLead.values.put("eventid", eventId);
            if (!BackgroundTaskUtil.isTaskRunning(LEAD_ADD_TASK_ID + code))
                BackgroundTaskUtil.startTask(this, LEAD_ADD_TASK_ID + code, addLead);
        }
    }

    private LeadRequestListener leadRequestListener = new LeadAddResultListener(this);
    /**
     * Builds the "has been scanned" banner for a code and resolves a display name for it; a null
     * result is treated as "".
     */
    void showScanResult(String result) {
        String code = result;
        if (code == null)
            code = "";
        String checkvalue = code;

        if (code.startsWith("usr")) {
            checkvalue = code.replaceFirst("usr", "");
        }
        if (code.startsWith("USR")) {
            checkvalue = code.replaceFirst("USR", "");
        }

        // Tries the bare value, then "usr" and "USR" variants, until the found lead has a
        // scannedregistrantid.
        DbRow foundLead = DatabaseHelper.findFirst("leads", "scannedcode", checkvalue);
        if (!foundLead.has("scannedregistrantid"))
            foundLead = DatabaseHelper.findFirst("leads", "scannedcode", "usr" + checkvalue);

        if (!foundLead.has("scannedregistrantid"))
            foundLead = DatabaseHelper.findFirst("leads", "scannedcode", "USR" + checkvalue);

        String username = code;
        DbRow r = DatabaseHelper.findFirst("registrant", "id", foundLead.get("scannedregistrantid"));
        if (!r.has("id"))
            r = DatabaseHelper.findFirst("attendees", "scancode", code);

        // The name is firstname, then name, joined by a space when both are present; if both are
        // empty the banner gets an empty name.
        if (r.has("id")) {
            StringBuilder name = new StringBuilder();

            if (!StringUtils.isEmpty(r.get("firstname"))) {
                name.append(r.get("firstname"));
            }
            if (!StringUtils.isEmpty(r.get("name"))) {
                if (StringUtils.isEmpty(name.toString())) {
                    name.append(r.get("name"));
                } else {
                    name.append(" ").append(r.get("name"));
                }
            }

            if (StringUtils.isEmpty(name.toString())) {
                username = "";
            } else {
                username = name.toString();
            }
        } else {
            if (username.toLowerCase().startsWith("mailto:")) {
                username = username.toLowerCase().replace("mailto:", "");
            }

            // Checks the original code, so a vCard's formatted name replaces any mailto result; if
            // there is no vCard or no formatted name, the earlier value is kept.
            if (code.startsWith("BEGIN:VCARD")) {
                ezvcard.VCard vCard = ezvcard.Ezvcard.parse(code).first();
                SimpleProperty propertyEmail = vCard != null ? vCard.getFormattedName() : null;
                if (propertyEmail != null)
                    username = (String) propertyEmail.getValue();
            }
        }

        FragmentActivity activity = getActivity();
		if (activity != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (inflater != null) {
				TextView textView = (TextView) inflater.inflate(R.layout.view_scan_result, container, false);
				if (textView != null) {
					textView.setText(String.format(LocalizedText.getLocalized("leadtracking_label_has_been_scanned_android"), username));
					textView.setBackgroundColor(Color.parseColor("#994CAF50"));
					// Index 0 puts the newest banner on top.
					container.addView(textView, 0);
					
					new ScanResultTimer(this, textView).start();
				}
			}
		}

        // Runs even when no banner was added; once a fifth child exists, the oldest at index 4 is
        // removed.
        if (container.getChildCount() > 4) {
            container.removeViewAt(4);
        }
    }

    @Override
    public void onTaskCancelled(String taskId) {
    }

    @Override
    public Object doInBackground(final String taskId, Object param) {
        // Receives the DbRow given to startTask; the add result reaches leadRequestListener, not
        // onTaskResult.
        LeadManager.addLead(getActivity(), leadRequestListener, (DbRow) param);
        return null;
    }

    @Override
    public void onTaskResult(String taskid, Object result) {
    }

    @Override
    public void onTaskProgress(String taskid, Object result) {
    }

    /**
     * Works the same way as the success banner in showScanResult, but with fixed text, a different
     * color and AlreadyScannedTimer.
     */
    private void showAlreadyScanned() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TextView textView = (TextView) inflater.inflate(R.layout.view_scan_result, container, false);
        textView.setText(LocalizedText.getLocalized("leadtracking_label_already_scanned"));
        textView.setBackgroundColor(Color.parseColor("#99F44336"));
        container.addView(textView, 0);

        new AlreadyScannedTimer(this, textView).start();

        if (container.getChildCount() > 4)
            container.removeViewAt(4);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.add(0, infoMenuId, 0, "info");
        item.setIcon(R.drawable.icon_question_nav);
        // Keeps the info icon always shown in the action bar.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == backMenuId) {
            getActivity().finish();
        } else if (item.getItemId() == infoMenuId) {
            // The "screen" extra set to "lead" is passed to Navigator for the info screen.
            Intent intent = new Intent();
            intent.putExtra("screen", "lead");

            Navigator.navigate(getActivity(), intent, Navigator.SCREEN_INFO, LocalizedText.getLocalized("leadtracking_label_explain_navbar_title"));
        }
        // The super result is returned even after a matching item has been handled.
        return super.onOptionsItemSelected(item);
    }
}
