/*
 * Builds the profile screen of an event app from locally stored rows. It covers the signed-in
 * user's header, an optional barcode, meta values, interests, status, check-in, travel, settings,
 * privacy, a push switch and a login or logout cell. onResume starts a ProfileLoadTask and then
 * rebuilds every section through populateProfile, which clears each container before refilling it.
 * The push switch hands its new state to BackgroundTaskUtil; doInBackground asks ProfileManager to
 * enable or disable push, and onTaskResult flips the switch back when that call returns false.
 * closeEditor and submit put up dialogs or end the session, then either hand control to a
 * BaseLauncher host or finish the activity with a result code.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.dabpumps.d_events.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.scan.CheckinUi;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.profile.update.ProfileManager;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.BarcodeWriter;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.Tracker.ScreenTracker;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.InfoHintCell;
import com.melvovio.app.views.RoundedImageView;

import java.util.List;

public class ProfileFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {
    /**
     * Read from the arguments on each populateProfile and reused in onActivityResult, so it stays
     * null until the first populate has run.
     */
    private String eventId;
    /**
     * When true, closeEditor skips the unsynced-content warning even if NetworkChangeReceiver
     * reports pending data.
     */
    boolean allContentSynced;
    /**
     * Current user row, replaced on every populateProfile; every section of the screen is built
     * from it.
     */
    private DbRow me;

    /**
     * One shared instance, so onPushToggled and onTaskResult can detach it and put the same
     * listener back around their own setChecked calls.
     */
    private CompoundButton.OnCheckedChangeListener pushListener = new FormFragment(this);

    final void closeEditor() {
        // The warning appears only when both the field and the receiver say content is unsynced;
        // either one being true lets the flow continue straight away.
        if (!allContentSynced && !NetworkChangeReceiver.isSynced(getActivity())) {
            // Here nothing is logged out: the dialog offers logout or cancel, and only the
            // positive listener acts on the choice.
            DiscardConfirmListener positiveListener = new DiscardConfirmListener(this);
            AlertDialogs.show(getActivity(), false, "", LocalizedText.getLocalized("profile_alert_message_not_all_content_synced"), LocalizedText.getLocalized("profile_action_logout"), LocalizedText.getLocalized("general_alert_button_cancel"), positiveListener, null);
        } else if (UserSession.getLoginType(getActivity()).equals("loginenabled")) {
            UserSession.logout(getActivity());
            if (getActivity() instanceof BaseLauncher) {
                ((BaseLauncher) getActivity()).openLogin(null);
            } else {
                getActivity().setResult(415);
                getActivity().finish();
            }
        } else if (getActivity() instanceof BaseLauncher) {
            ((BaseLauncher) getActivity()).reload();
        } else {
            getActivity().setResult(245);
            getActivity().finish();
        }
    }

    private void applyHeaderColors() {
        // getView returns null before onCreateView and after the view is destroyed, so the colors
        // are skipped in that case.
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.header).setBackgroundColor(LocalizedText.getInt("titleBackgroundColor"));
            ((TextView) v.findViewById(R.id.name)).setTextColor(LocalizedText.getInt("titleFontColor"));
            ((TextView) v.findViewById(R.id.title)).setTextColor(LocalizedText.getInt("titleFontColor"));
            ((TextView) v.findViewById(R.id.company)).setTextColor(LocalizedText.getInt("titleFontColor"));
        }
    }

    final void submit() {
        // Shows a yes/no dialog with no negative listener; the action itself runs only in
        // ConfirmDismissListener.
        ConfirmDismissListener positiveListener = new ConfirmDismissListener(this);
        AlertDialogs.show(getActivity(), false, "", LocalizedText.getLocalized("profile_alert_message_are_you_sure"), LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"), positiveListener, null);
    }

    private void loadProfile() {
        // No parameters are passed; the task gets its input through the fragment reference it
        // holds.
        new ProfileLoadTask(this).execute(new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs asynchronously, so populateProfile below renders whatever is stored right
        // now rather than waiting for the load.
        loadProfile();
        // The launcher id falls back to null when the argument is absent.
        Tracker.Analytics.trackView("launcher", getArguments().getString("launcherid", null));
        populateProfile();
    }

    public void populateProfile() {
        eventId = getArguments().getString("eventid");
        Context context = getContext();
        // Missing settings fall back through getOrDefault, so a row without showbarcode counts as
        // "0" and hides the barcode.
        DbRow customsettings = DatabaseHelper.findFirst("myprofilesettings", "eventid", eventId);
        DbRow appinfo = DatabaseHelper.findFirst("app", "id", AppConfig2.appId);
        DbRow event = DatabaseHelper.findFirst("events", "id", eventId);
        // A detached fragment has no context, so the whole body is skipped and only the header
        // colors are applied.
        if (context != null) {
            me = UserSession.getUser(context);
            // A user row without an id hides the header, and the personal-info, interests and
            // status cells below are skipped as well.
            if (!me.has("id")) {
                rootView.findViewById(R.id.header_container).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.header_container).setVisibility(View.VISIBLE);
                ViewHelper.setAccessibilityGroup(rootView.findViewById(R.id.header_container), me.joinValues("firstname", "name", "function", "company"));
                ((TextView) rootView.findViewById(R.id.name)).setText(me.getOrDefault("firstname", "") + " " + me.getOrDefault("name", ""));
                if (me.has("function")) {
                    ((TextView) rootView.findViewById(R.id.title)).setText(me.get("function"));
                } else {
                    rootView.findViewById(R.id.title).setVisibility(View.GONE);
                }
                if (me.has("company")) {
                    ((TextView) rootView.findViewById(R.id.company)).setText(me.get("company"));
                } else {
                    rootView.findViewById(R.id.company).setVisibility(View.GONE);
                }
                RoundedImageView image = (RoundedImageView) rootView.findViewById(R.id.image);
                TextView initials = (TextView) rootView.findViewById(R.id.initial);
                image.setContentDescription(LocalizedText.getLocalized("general_label_image"));
                initials.setContentDescription(LocalizedText.getLocalized("general_label_image"));
                // With an image URL the rounded photo is shown and the initials hidden; without
                // one, initials built from the same full name take its place.
                if (me.has("imageurl")) {
                    image.setVisibility(View.VISIBLE);
                    image.setBorderWidth(4);
                    image.setColor(-1);
                    initials.setVisibility(View.GONE);
                    ImageLoader.load(image, me.getUrl("imageurl", false));
                } else {
                    image.setVisibility(View.GONE);
                    initials.setVisibility(View.VISIBLE);
                    initials.setText(DensityUtils.getInitials(me.getOrDefault("firstname", "") + " " + me.getOrDefault("name", "")));
                }
            }
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.container_0);
            // Each container is emptied before it is refilled, so repeated resumes don't stack
            // duplicate cells.
            container.removeAllViews();
            if (me.has("id")) {
                container.setVisibility(View.VISIBLE);
                Cell c = new Cell(context, LocalizedText.getLocalized("profile_label_personal_info"), true);
                c.setOnClickListener(new TitleClickListener(this));
                container.addView(c);
            }
            // Needs both showbarcode set to exactly "1" and a scancode on the user. The CODE_128
            // image spans the display width and is 84dp tall.
            if (customsettings.getOrDefault("showbarcode", "0").equals("1") && me.has("scancode")) {
                container.setVisibility(View.VISIBLE);
                View barcode = LayoutInflater.from(getActivity()).inflate(R.layout.cell_barcode, container, false);
                ((TextView) barcode.findViewById(R.id.text)).setText(me.get("scancode"));
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                ImageView barcodeImg = (ImageView) barcode.findViewById(R.id.barcode);
                try {
                    barcodeImg.setImageBitmap(BarcodeWriter.encode(me.get("scancode"), BarcodeFormat.CODE_128, width, DensityUtils.dpToPx(84.0f, getActivity())));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                container.addView(barcode);
            }
            container = (LinearLayout) rootView.findViewById(R.id.container);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            // The container is cleared just above, and ViewHelper then fills the meta values for
            // this user into the root view.
            ViewHelper.addMetaValues(this, "registrantmetavalue", "registrantid", me.get("id"), rootView, false);
            container = (LinearLayout) rootView.findViewById(R.id.container_1);
            container.removeAllViews();
            // Shown only while hideattendeesinterests is absent or exactly "0"; any other value
            // hides the cell.
            if (me.has("id") && customsettings.getOrDefault("hideattendeesinterests", "0").equals("0")) {
                container.setVisibility(View.VISIBLE);
                List<DbRow> interests = DatabaseHelper.queryWhereEquals("interests", "isdeleted = '0' AND registrantid", me.get("id"));
                String hint = "";
                // Joins the names with ", ": rows "Music" and "Golf" give "Music, Golf"; no rows
                // leave the hint empty.
                for (DbRow interest : interests) {
                    if (!hint.equals(""))
                        hint += ", ";
                    hint += interest.getOrDefault("name", "");
                }
                InfoHintCell interestsCell = new InfoHintCell(context, R.layout.cell_info_data_hint);
                interestsCell.setFieldText(R.id.text, LocalizedText.getLocalized("profile_label_interests"));
                interestsCell.setFieldText(R.id.hint, hint);
                interestsCell.setCellClickListener(new InterestsClickListener(this));
                container.addView(interestsCell);
            }
            if (me.has("id") && customsettings.getOrDefault("hideattendeestatus", "0").equals("0")) {
                container.setVisibility(View.VISIBLE);
                // Uses the first non-deleted mood row for the user; if it has no name the hint is
                // empty.
                DbRow mood = DatabaseHelper.findFirst("mood", "isdeleted = '0' AND registrantid", me.get("id"));
                InfoHintCell gccell = new InfoHintCell(context, R.layout.cell_info_data_hint);
                gccell.setFieldText(R.id.text, LocalizedText.getLocalized("profile_label_status"));
                gccell.setFieldText(R.id.hint, mood.getOrDefault("name", ""));
                gccell.setCellClickListener(new StatusClickListener(this));
                container.addView(gccell);
            }
            // The check-in cell goes into container_1 and uses the event id stored on the user
            // row, not the eventId argument.
            CheckinUi.addCheckinCell(container, me.get("eventid"), null, getActivity(), false, true, false);
            if (customsettings.getOrDefault("traveldetailsenabled", "0").equals("1")) {
                rootView.findViewById(R.id.container_2).setVisibility(View.VISIBLE);
                container = (LinearLayout) rootView.findViewById(R.id.container_2);
                container.removeAllViews();
                Cell travelCell = new Cell(context, LocalizedText.getLocalized("profile_action_traveldetails"), ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_travel, LocalizedText.getInt("actionImageOverlayColor")));
                travelCell.setOnClickListener(new TravelDetailsClickListener(this));
                container.addView(travelCell);
            } else {
                rootView.findViewById(R.id.container_2).setVisibility(View.GONE);
            }
            // container_3 is hidden on every populate.
            rootView.findViewById(R.id.container_3).setVisibility(View.GONE);
            container = (LinearLayout) rootView.findViewById(R.id.container_4);
            // The push switch row is taken out before the container is cleared and added back, so
            // the switch itself survives each rebuild.
            View pushview = container.findViewById(R.id.switchViewParent);
            container.removeAllViews();
            if (pushview != null) {
                container.setAccessibilityDelegate(new SwitchAccessibilityDelegate(this));
                container.addView(pushview);
            }
            Cell settingsCell = new Cell(context, LocalizedText.getLocalized("profile_action_settings"), ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_settings, LocalizedText.getInt("actionImageOverlayColor")));
            settingsCell.setOnClickListener(new SettingsClickListener(this));
            // Index 0 places the settings cell above the push switch row.
            container.addView(settingsCell, 0);
            container = (LinearLayout) rootView.findViewById(R.id.container_5);
            container.removeAllViews();
            if (appinfo.has("privacyurl")) {
                Cell privacy = new Cell(context, LocalizedText.getLocalized("profile_action_privacy"), ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_privacy, LocalizedText.getInt("actionImageOverlayColor")));
                privacy.setOnClickListener(new PrivacyClickListener(this, appinfo));
                container.addView(privacy);
            }
            // Push state is read for Event.current(), which need not match the eventId argument.
            boolean isPushEnabled = PushUtil.isPushEnabled(Event.current().getId());
            SwitchCompat sw = (SwitchCompat) rootView.findViewById(R.id.switchview);
            sw.setChecked(isPushEnabled);
            TextView tv = (TextView) rootView.findViewById(R.id.push);
            tv.setTextColor(LocalizedText.getInt("textcolor"));
            tv.setText(LocalizedText.getLocalized("profile_action_allow_push"));
            sw.setOnCheckedChangeListener(pushListener);
            // Public events (the default when permissions is absent) show the section only for
            // login types "loginenabled" or "private"; any other permissions value always shows
            // it.
            boolean showLogout = event.getOrDefault("permissions", "public").equals("public") ? UserSession.getLoginType(context).equals("loginenabled") || UserSession.getLoginType(context).equals("private") : true;
            if (showLogout) {
                container = (LinearLayout) rootView.findViewById(R.id.container_6);
                container.removeAllViews();
                // Logged-in users get a logout cell, everyone else a login cell; both use the same
                // icon.
                if (UserSession.isLoggedIn(getActivity())) {
                    Cell logoutCell = new Cell(context, LocalizedText.getLocalized("profile_action_logout"), ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_logout, LocalizedText.getInt("actionImageOverlayColor")));
                    logoutCell.setOnClickListener(new SubmitClickListener(this));
                    container.addView(logoutCell);
                } else {
                    Cell loginCell = new Cell(context, LocalizedText.getLocalized("profile_action_login"), ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_logout, LocalizedText.getInt("actionImageOverlayColor")));
                    loginCell.setOnClickListener(new LoginClickListener(this));
                    container.addView(loginCell);
                }
            } else {
                rootView.findViewById(R.id.container_6).setVisibility(View.GONE);
            }
        }
        // Runs even when the context was null and nothing else was rendered.
        applyHeaderColors();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenTracker.track(this, ScreenTracker.screen("90", "list", null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 415 result without data is turned into one carrying eventid and "/launcherId:" plus
        // the launcher id, for example "/launcherId:12". The host then finishes with the same
        // code, while results that already have data pass straight through.
        if (resultCode == 415 && data == null) {
            data = new Intent();
            data.putExtra("eventid", eventId);
            data.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));
            getActivity().setResult(415, data);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation; a reused view is detached from its old parent first,
        // since Android throws when a view with a parent is added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile_new, container, false);
        } else {
            viewRestored = true;
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public Object doInBackground(String task, Object param) {
        // A Boolean param picks enable or disable; anything else returns null, which onTaskResult
        // ignores.
        if (param instanceof Boolean) {
            if (((Boolean) param).booleanValue()) {
                // The returned value reaches onTaskResult, where an explicit false reverts the
                // switch.
                return ProfileManager.enablePush();
            }
            return ProfileManager.disablePush(getActivity());
        }
        return null;
    }

    void onPushToggled(CompoundButton buttonView, boolean isChecked) {
        // Online toggles are tracked and sent to the background task; offline ones get a toast and
        // the switch is put back.
        if (NetworkUtils.isOnline()) {
            Tracker.Analytics.trackEvent("pushpermission", "event", Event.current().getId(), isChecked ? "enabled" : "disabled");
            BackgroundTaskUtil.runTask(this, this, "MyProfileAllowPushTask", Boolean.valueOf(isChecked));
            return;
        }
        Toast.makeText(getContext(), LocalizedText.getLocalized("general_alert_message_please_check_your_connection"), Toast.LENGTH_SHORT).show();
        // revert the switch without triggering this listener again
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setChecked(!buttonView.isChecked());
        buttonView.setOnCheckedChangeListener(pushListener);
    }

    @Override
    public void onTaskStarted(String taskName) {
    }

    @Override
    public void onTaskProgress(String taskName, Object param) {
    }

    @Override
    public void onTaskResult(String taskName, Object param) {
        // Only an explicit Boolean false reverts the switch; null or true leave the user's choice
        // in place.
        if (param != null && (param instanceof Boolean) && !((Boolean) param).booleanValue()) {
            SwitchCompat sw = (SwitchCompat) rootView.findViewById(R.id.switchview);
            // The listener is detached so reverting the switch doesn't start another push task.
            sw.setOnCheckedChangeListener(null);
            sw.setChecked(!sw.isChecked());
            sw.setOnCheckedChangeListener(pushListener);
        }
    }
}
