/*
 * Shows and edits app settings: display language, metric unit, logout, a privacy link and push
 * notifications. onCreateView inflates the layout once and reuses it afterwards. onActivityCreated
 * fills in titles, resolves eventId and then calls refreshViews and bindClickListeners. Row clicks
 * go through onClick to list or confirm dialogs, and a chosen label is mapped back to its value in
 * onListItemSelected or applyMetric. Push switch changes pass through handleCheckedChanged to a
 * background task, and onPostExecute flips the switch back when the server call reports failure.
 */
package com.melvovio.app.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.conversation.PubNubChatManager;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.profile.update.ProfileManager;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.CurrencySymbol;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Extras;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.ListItem;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.TextHelper;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Cell;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.IBackgroundTask {
    /**
     * Set in onActivityCreated from the arguments, or else from the current Event; null selects
     * the app-wide "languages" table instead of "eventlanguages".
     */
    private String eventId;
    private boolean fromMyProfile;
    /**
     * Filled by showLanguageDialog and scanned by onListItemSelected, so the dialog must have been
     * built before a selection is handled.
     */
    private List<DbRow> languages;

    /**
     * When true, logout skips the NetworkChangeReceiver sync check.
     */
    boolean allContentSynced = false;

    /**
     * Kept in a field so the same listener can be detached and reattached when the switch is
     * flipped back in code.
     */
    private CompoundButton.OnCheckedChangeListener pushSwitchListener = new CheckedChangeListener(this);
    private ProfileManager.ProfileRequestListener profileRequestListener = new ProfileLoadListener(this);

    /**
     * The hyphen is replaced first so the zh rules can match, e.g. "zh-Hant" becomes "zh_Hant",
     * then "zh_TW", giving key "lang_zh_TW"; "en-US" gives "lang_en_US".
     */
    private String getLanguageLabel(String language) {
        language = language.replace("-", "_").replace("zh_Hans", "zh").replace("zh_Hant", "zh_TW").replace("zh_CN", "zh");
        return LocalizedText.getString("lang_" + language);
    }

    /**
     * Maps the clicked label back to a language code by recomputing each row's label; the last
     * matching row wins, and with no match the current language is kept, so nothing happens.
     */
    final void onListItemSelected(int i, String s) {
        String current = DeviceIds.getLanguage(getHostActivity(), eventId);
        String lan = current;
        for (DbRow r : languages) {
            if (getLanguageLabel(r.get("language")).equals(s)) lan = r.get("language");
        }

        if (!current.equals(lan)) {
            // Posted to the content view so the change runs on the UI thread once the current
            // event has finished.
            getContentView().post(new LangRunnable(lan));
        }
    }

    private void showLogoutConfirm() {
        ConfirmDialogListener listener = new ConfirmDialogListener(this);

        AlertDialogs.showConfirm(getHostActivity(),
                false,
                "",
                LocalizedText.getString("profile_alert_message_are_you_sure"),
                LocalizedText.getString("general_alert_button_yes"),
                LocalizedText.getString("general_alert_button_no"),
                listener,
                null);
    }

    /**
     * The list holds labels only; the item index is not used later, so a selection is matched by
     * label, and that is why the same getLanguageLabel call is used on both sides.
     */
    private void showLanguageDialog() {
        List<ListItem> items = new ArrayList<>();
        if (eventId == null) {
            languages = DatabaseHelper.getRows("languages", "appid", AppConfig2.appId);
        } else {
            languages = DatabaseHelper.getRows("eventlanguages", "eventid", eventId);
        }

        for (DbRow r : languages) {
            // Only codes present in DeviceIds.supportedLanguages are offered, so the list can be
            // shorter than the table.
            if (DeviceIds.supportedLanguages.containsKey(r.getOrDefault("language", ""))) {
                items.add(new ListItem(0, getLanguageLabel(r.get("language"))));
            }
        }

        AlertDialogs.showList(getFragmentContext(), LocalizedText.getString("settings_action_language"), items, new ListItemForwarder(this));
    }

    /**
     * Without a context the dialog opens with an empty list.
     */
    private void showMetricDialog() {

        ArrayList<CurrencySymbol> symbols = CurrencySymbol.all();
        List<ListItem> items = new ArrayList<>();

        Context ctx = getFragmentContext();
        if (ctx != null) {
            for (CurrencySymbol s : symbols) {
                items.add(new ListItem(0, s.getLabel(ctx)));
            }
        }

        AlertDialogs.showList(getFragmentContext(), LocalizedText.getString("settings_action_metric"), items, new MetricItemClickListener(this));
    }

    /**
     * The label is matched against every CurrencySymbol label, and the match is stored as its
     * toString form; refreshViews runs even when nothing matched, so the row text always reflects
     * the stored unit.
     */
    final void applyMetric(int i, String s) {
        Context ctx = getFragmentContext();
        if (ctx != null) {
            ArrayList<CurrencySymbol> symbols = CurrencySymbol.all();

            for (CurrencySymbol sym : symbols) {
                if (sym.getLabel(ctx).equals(s)) {
                    DeviceIds.setMetricUnit(getFragmentContext(), sym.toString());
                }
            }
        }

        refreshViews();
    }

    /**
     * The dialog opens only when the table has two or more languages; with zero or one row the
     * click does nothing.
     */
    public void onLanguageRowClick() {
        int cnt = eventId == null
                ? DatabaseHelper.count("languages", "appid", AppConfig2.appId)
                : DatabaseHelper.count("eventlanguages", "eventid", eventId);
        if (cnt > 1) {
            showLanguageDialog();
        }
    }

    /**
     * If content is synced, a "loginenabled" session is logged out and either the launcher is told
     * or the activity finishes with result 415; any other login mode goes home or finishes with
     * 245. Unsynced content first asks for confirmation.
     */
    public void onLogoutRowClick() {
        PermissionConfirmListener listener = new PermissionConfirmListener(this);

        if (allContentSynced || NetworkChangeReceiver.isContentSynced(getHostActivity())) {
            if (FormInputs.UserSession.getLoginMode(getHostActivity()).equals("loginenabled")) {
                FormInputs.UserSession.logout(getHostActivity());
                if (getHostActivity() instanceof BaseLauncher) {
                    ((BaseLauncher) getHostActivity()).onLoggedOut(null);
                } else {
                    getHostActivity().setResult(415);
                    getHostActivity().finish();
                }
            } else if (getHostActivity() instanceof BaseLauncher) {
                ((BaseLauncher) getHostActivity()).goHome();
            } else {
                getHostActivity().setResult(245);
                getHostActivity().finish();
            }
        } else {
            AlertDialogs.showConfirm(getHostActivity(),
                    false,
                    "",
                    LocalizedText.getString("settings_alert_message_not_all_content_synced"),
                    LocalizedText.getString("profile_action_logout"),
                    LocalizedText.getString("general_alert_button_cancel"),
                    listener,
                    null);
        }
    }

    public void onMetricRowClick() {
        showMetricDialog();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three rows fall through and are ignored.
        switch (v.getId()) {
            case R.id.lang:
                onLanguageRowClick();
                break;
            case R.id.logout:
                showLogoutConfirm();
                break;
            case R.id.metric:
                onMetricRowClick();
                break;
        }
    }

    /**
     * Needs rootView to be inflated already, so it runs after onCreateView.
     */
    public void bindClickListeners() {
        rootView.findViewById(R.id.lang).setOnClickListener(this);
        rootView.findViewById(R.id.logout).setOnClickListener(this);
        rootView.findViewById(R.id.metric).setOnClickListener(this);
    }

    /**
     * Rebuilds every dynamic row from current preferences and the database; it is called at setup
     * and again after a metric change, so each step must be safe to repeat.
     */
    public void refreshViews() {
        final TextView version = (TextView) rootView.findViewById(R.id.version);
        version.setTextColor(LocalizedText.getColor("textcolor"));

        // If the package lookup fails, the stack trace is printed and the version text stays as it
        // was.
        try {
            String versionName = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionName;
            version.setText(String.format(LocalizedText.getString("settings_label_version_android"), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView language = (TextView) rootView.findViewById(R.id.language);
        language.setAccessibilityDelegate(new SpinnerAccessibilityDelegate(this));
        language.setTextColor(LocalizedText.getColor("textcolor"));

        language.setText(getLanguageLabel(DeviceIds.getLanguage(getHostActivity(), eventId)));

        TextView metric = (TextView) rootView.findViewById(R.id.metricunit);
        metric.setAccessibilityDelegate(new SpinnerInfoDelegate(this));
        metric.setTextColor(LocalizedText.getColor("textcolor"));
        CurrencySymbol s = DeviceIds.getMetricUnit(getHostActivity());
        metric.setText(s.getLabel(getFragmentContext()));

        // logout row
        if (FormInputs.UserSession.isLoggedIn(getHostActivity())) {
            rootView.findViewById(R.id.logout_container).setAccessibilityDelegate(new ButtonAccessibilityDelegate(this));
        } else {
            rootView.findViewById(R.id.logout_container).setVisibility(View.GONE);
        }

        DbRow privacyRow = DatabaseHelper.getFirstRow("app", "id", AppConfig2.appId);

        // The privacy cell is added only when the app row has a privacy URL.
        if (privacyRow.hasValue("privacyurl")) {

            Context ctx = getFragmentContext();
            if (ctx != null) {
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.privacy_container);
                // Clearing the container first stops repeated refreshes from stacking duplicate
                // privacy cells.
                layout.removeAllViews();
                Cell cell = new Cell(
                        ctx,
                        LocalizedText.getString("profile_action_privacy"),
                        ViewHelper.getTintedDrawable(getHostActivity(), R.drawable.icon_privacy, LocalizedText.getColor("actionImageOverlayColor")));

                cell.titleView.setTextSize(18);
                cell.applyStyle();
                cell.setOnClickListener(new PrivacyClickListener(this, privacyRow));
                layout.addView(cell);
            }
        }

        // With a current event, push is toggled in place with a switch; without one, the row opens
        // the separate push settings screen.
        if (Event.getInstance().getEventId() != null) {
            rootView.findViewById(R.id.push_notifications_list).setVisibility(View.GONE);

            boolean allowPush = PushUtil.isPushEnabled(Event.getInstance().getEventId());

            final SwitchCompat pushSwitch = (SwitchCompat) rootView.findViewById(R.id.switchView);

            pushSwitch.setText(LocalizedText.getString("profile_action_allow_push"));
            pushSwitch.setVisibility(View.VISIBLE);
            pushSwitch.setTextColor(LocalizedText.getColor("textcolor"));
            // The state is set before the listener is attached, so the initial value does not
            // start a push task; the later call with the same value changes nothing and so does
            // not notify.
            pushSwitch.setChecked(allowPush);
            pushSwitch.setOnCheckedChangeListener(pushSwitchListener);
            pushSwitch.setChecked(allowPush);

            // Tapping anywhere on the row toggles the switch, which goes through the same listener
            // as a direct tap.
            rootView.findViewById(R.id.container_4).setOnClickListener(v -> pushSwitch.setChecked(!pushSwitch.isChecked()));
        }
        else
        {

            rootView.findViewById(R.id.switchViewParent).setVisibility(View.GONE);

            TextView pushView = (TextView) rootView.findViewById(R.id.push_notifications_list);
            pushView.setText(LocalizedText.getString("profile_action_allow_push"));
            pushView.setVisibility(View.VISIBLE);
            pushView.setTextColor(LocalizedText.getColor("textcolor"));

            rootView.findViewById(R.id.container_4).setOnClickListener(v -> Navigator.open(getHostActivity(), new Intent(), Navigator.PUSH_SETTINGS, LocalizedText.getString("profile_action_allow_push")));
        }
    }


    /**
     * On a reused view the early return skips all setup; the fields keep their earlier values
     * because the fragment instance is the same.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.trackView(this, Analytics.buildView("90", "detail", null));

        // The view was reused and is already set up
        if (viewRestored) return;

        TextHelper.setLocalizedText(rootView, R.id.langtitle, "settings_action_language");
        TextHelper.setLocalizedText(rootView, R.id.logouttxt, "settings_action_logout");
        TextHelper.setLocalizedText(rootView, R.id.metrictitle, "settings_action_metric");

        ((TextView) rootView.findViewById(R.id.langtitle)).setTextColor(LocalizedText.getColor("textcolor"));
        ((TextView) rootView.findViewById(R.id.logouttxt)).setTextColor(LocalizedText.getColor("textcolor"));
        ((TextView) rootView.findViewById(R.id.metrictitle)).setTextColor(LocalizedText.getColor("textcolor"));

        // An explicit "eventid" argument takes priority over the current Event.
        eventId = getFragmentArguments().getString("eventid");
        if (eventId == null) {
            eventId = Event.getInstance().getEventId();
        }
        fromMyProfile = getFragmentArguments().getBoolean("from_my_profile");

        refreshViews();
        bindClickListeners();
    }

    /**
     * Offline, the change is undone at once and no request is sent; online, the action is tracked
     * and the new state is handed to the background task.
     */
    void handleCheckedChanged(CompoundButton cmpBCmpBtn, boolean aBoolean) {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getFragmentContext(),
                    LocalizedText.getString("general_alert_message_please_check_your_connection"), Toast.LENGTH_SHORT).show();

            // Revert the switch without triggering the listener again
            cmpBCmpBtn.setOnCheckedChangeListener(null);
            cmpBCmpBtn.setChecked(!cmpBCmpBtn.isChecked());
            cmpBCmpBtn.setOnCheckedChangeListener(pushSwitchListener);
            return;
        }

        Tracker.instance.trackAction("pushpermission", "app", AppConfig2.appId, aBoolean ? "enabled" : "disabled");

        BackgroundTaskUtil.execute(this, this, "SettingAllowPushTask", aBoolean);
    }

    /**
     * rootView outlives the view lifecycle; a reused view must first leave its old parent, because
     * a view can have only one parent, and viewRestored then tells onActivityCreated to skip
     * setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_settings, container, false);
        } else {
            // Reuse the existing view after detaching it from its old parent
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewRestored = true;
        }
        return rootView;
    }

    /**
     * Returns true or false for an enable attempt, and for a disable the
     * ProfileManager.disablePush result; it returns null when the activity is gone or the input is
     * not a Boolean. On a successful enable, chat channels start only if the host is a TCActivity.
     */
    @Override
    public Object doInBackground(String taskName, Object input) {
        if (input instanceof Boolean) {
            if ((Boolean) input) {
                if (ProfileManager.enablePush()) {
                    FragmentActivity activity = getHostActivity();
                    if (activity != null && activity instanceof TCActivity) {
                        PubNubChatManager.startChannels((TCActivity) activity);
                    }

                    return true;
                }

                return false;
            } else {
                if (getHostActivity() != null) {
                    return ProfileManager.disablePush(getHostActivity());
                }
            }
        }

        return null;
    }

    /**
     * Only an explicit false flips the switch back, e.g. a user turns push on, enablePush fails
     * and the switch returns to off; a null result leaves the switch as the user set it.
     */
    @Override
    public void onPostExecute(String taskName, Object output) {
        if(rootView != null && output != null && output instanceof Boolean && !(Boolean)output){
            SwitchCompat pushSwitch = (SwitchCompat) rootView.findViewById(R.id.switchView);
            pushSwitch.setOnCheckedChangeListener(null);
            // The listener is detached around the flip so the revert does not start another task.
            pushSwitch.setChecked(!pushSwitch.isChecked());
            pushSwitch.setOnCheckedChangeListener(pushSwitchListener);
        }
    }

    @Override
    public void onTaskStarted(String taskName) {

    }

    @Override
    public void onProgressUpdate(String taskName, Object output) {

    }

    /**
     * Applies a new language: stores it, reloads the locale and database language data for the
     * current event, then returns result 415 with the REFRESH extra and backs out of the screen.
     */
    public class LangRunnable implements Runnable {
        String language;

        public LangRunnable(String language) {
            this.language = language;
        }

        @Override
        public void run() {
            // Skips everything if the fragment is no longer attached when the posted runnable
            // runs.
            if (getHostActivity() != null) {
                DeviceIds.putPreference(getHostActivity(), "language", language);

                TCApplication.reloadLocale(getHostActivity(), eventId);
                DatabaseHelper.onLanguageChanged(AppConfig2.appId, eventId);

                Intent result = new Intent();
                result.putExtra(Extras.REFRESH, true);
                getHostActivity().setResult(415, result);
                getHostActivity().onBackPressed();
            }
        }
    }
}
