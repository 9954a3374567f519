/*
 * Lists scanned leads from the local database as Attendee rows, in one of two modes fixed by
 * newInstance. In scanner view it shows every non-deleted lead with the name of the user who
 * scanned it, and can sort by scanner with one header row per scanner. Otherwise it shows only the
 * logged-in user's leads and starts a server sync once the activity exists. onActivityCreated
 * builds the progress dialog and action buttons, and onResume rebuilds the list and picks the
 * email button's icon. The progress dialog is shown here and dismissed by LeadEmailCallback.
 * Tapping a row opens a registrant, vCard or plain lead detail screen.
 */
package com.melvovio.app.modules.leadtracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.modules.favorites.email.EmailDialog;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.attendee.lead.LeadManager;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.ActionMenuHelper;
import com.melvovio.app.views.AlertDialogs;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.ListProperty;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Title;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LeadTrackingFragment extends BaseListViewFragment {
    /**
     * Set by newInstance, or read from the "eventid" argument in onActivityCreated when still
     * null; package-private so ScanClickListener can read it.
     */
    String eventId;
    /**
     * Replaced on every loadLeads call; it stays null until the first load, which updateMenuState
     * checks for.
     */
    private Attendee.TCListObjectAdapter adapter;
    /**
     * Created in onActivityCreated; sendLeadsByEmail needs it to exist, and LeadEmailCallback
     * dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Only newInstance sets this, so a fragment built with the plain constructor uses the
     * own-leads mode.
     */
    private boolean isScannerView;
    private MenuItem emailMenuItem;
    private MenuItem syncMenuItem;
    /**
     * Compared with incoming request codes and menu item ids; results for requestCodeSync are
     * ignored in onActivityResult.
     */
    private final int requestCodeSync = 650;
    private final int menuIdSync = 649;
    private final int menuIdSort = 648;
    /**
     * Toggled by the sort menu item; it changes the query only in scanner view.
     */
    private boolean sortByTime = true;

    /**
     * Both listeners keep this fragment so their callbacks can reach its dialog and fields.
     */
    public LeadTrackingFragment() {
        leadLoadListener = new LeadLoadListener(this);
        emailLeadsListener = new LeadEmailCallback(this);
    }

    /**
     * Without a stored email, an EmailDialog asks for one through NeedEmailListener. Otherwise it
     * shows the progress dialog, sends the request and logs a "sendleads" event.
     */
    final void sendLeadsByEmail() {
        String email = UserSession.getEmail(getActivity().getApplicationContext());

        if (email.equals("")) {
            new EmailDialog(getActivity(), new NeedEmailListener(this), "general_alert_label_need_email_leadcapture").show();
        } else {
            progressDialog.show();
            LeadManager.sendLeadMail(getActivity(), emailLeadsListener, email);
            String path = FeatureFlags.getModulePath("91", eventId);
            Tracker.instance.trackEvent("sendleads", "launcher", path, email);
        }
    }

    /**
     * Passed to LeadManager.syncLeads in onActivityCreated.
     */
    LeadManager.LeadRequestListener leadLoadListener;

    /**
     * Builds the query for the current mode, turns each row into an Attendee and installs a new
     * adapter.
     */
    private void loadLeads() {
        Context con = getContext();
        String userid = UserSession.getUserId(getContext());
        String query;

        List<DbRow> data;
        // Scanner view has no user filter. Sorting by scanner orders by the scanner's names and
        // then userid, so each scanner's leads are contiguous, which the header check below
        // depends on.
        if (isScannerView) {
            if (sortByTime)
                query = "SELECT *, leads.guid AS guid, leads.scannedcode FROM leads LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id WHERE leads.deleted == '0' ORDER BY DATETIME(timestampcreated) DESC";
            else
                query = "SELECT leads.*, registrant.*, leads.guid AS guid, leads.scannedcode FROM leads " +
                        "LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id " +
                        "LEFT JOIN scanner ON leads.userid = scanner.id " +
                        "WHERE leads.deleted == '0' ORDER BY scanner.firstname, scanner.name, scanner.username, leads.userid, DATETIME(timestampcreated) DESC";
        } else {
            // Quotes are doubled so the user id cannot break out of the SQL literal
            String safeUserId = userid != null ? userid.replace("'", "''") : null;
            query = "SELECT *, leads.guid AS guid, leads.scannedcode FROM leads LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id WHERE leads.deleted = '0' AND leads.userid = '" + safeUserId + "' ORDER BY DATETIME(timestampcreated) DESC";
        }
        // Every query aliases leads.guid AS guid, so rows keep the lead's guid even though the
        // registrant columns are joined in.
        data = DatabaseHelper.rawQueryList(query);

        List<Attendee> objects = new ArrayList<Attendee>();
        // Starts empty, so rows whose userid is missing or empty never get a header of their own.
        String lastUserId = "";
        // timestampcreated is parsed as "yyyy-MM-dd HH:mm:ss" in GMT, then passed as epoch
        // milliseconds to DateFormatter2.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (DbRow row : data) {
            // Looks up the scanning user for each row. Its username and names feed the search
            // text, and getDisplayName turns it into the shown scanner name.
            DbRow scannerData = DatabaseHelper.findFirst("scanner", "userid", row.getOrDefault("userid", ""));

            String subtitle = "";
            // String concatenation turns missing values into the text "null" in the search string.
            String serachString = row.get("scannedcode") + " " + scannerData.get("username") + " " + scannerData.get("firstname") + " " + scannerData.get("name");
            // When sorted by scanner, every scanner gets its own header row
            if (isScannerView && !sortByTime && !row.getOrDefault("userid", "").equals(lastUserId)) {
                String scanner = getDisplayName(scannerData);
                // The header reuses the first lead's guid as its id, and onListItemClick ignores
                // header rows.
                Attendee att = new Attendee(row.get("guid"), scanner, "", null, null, scannerData.get("imageurl"));
                att.setAsHeader();
                objects.add(att);
                lastUserId = row.getOrDefault("userid", "");
            }

            try {
                // If parsing fails, the subtitle stays empty.
                subtitle = DateFormatter2.formatTimestamp(format.parse(row.get("timestampcreated")).getTime(), getActivity());
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Rows that joined a registrant with a first name or a name are shown from registrant
            // data; all other rows fall back to the scanned code.
            if (row.has("firstname") || row.has("name")) {

                String lastscannedcode;
                String title;
                // The title uses whichever name parts exist, and the search text also gets company
                // and function. For example, firstname "Ana" and name "Ruiz" give the title "Ana
                // Ruiz".
                if (row.has("firstname") && row.has("name")) {
                    lastscannedcode = StringUtils.join(" ", row.get("firstname"), row.get("name"),
                            row.get("company"), row.get("function"));

                    title = StringUtils.join(" ", row.get("firstname"), row.get("name"));
                } else if (row.has("firstname")) {
                    lastscannedcode = StringUtils.join(" ", row.get("firstname")
                            , row.get("company"), row.get("function"));
                    title = row.get("firstname");
                } else {
                    lastscannedcode = StringUtils.join(" ", row.get("name")
                            , row.get("company"), row.get("function"));
                    title = row.get("name");
                }
                serachString += " " + lastscannedcode;

                Attendee a;
                // In scanner view the third text is the company, a "<br>" break and the formatted
                // scanner name; otherwise it is just the company.
                if (isScannerView) {
                    String scanner;
                    String hasCompany = row.has("company") ? (row.get("company") + "<br>") : "";
                    scanner = getDisplayName(scannerData);
                    scanner = hasCompany + StringUtils.formatScannerName(con, scanner);

                    a = new Attendee(row.get("guid"),
                            title,
                            row.get("function"),
                            scanner,
                            subtitle,
                            row.getOrDefault("imageurl", ""));
                } else
                    a = new Attendee(row.get("guid"),
                            title,
                            row.get("function"),
                            row.get("company"),
                            subtitle,
                            row.getOrDefault("imageurl", ""));

                a.setSearchText(serachString);
                objects.add(a);
            } else {
                String name = row.get("scannedcode");
                // Rows with no scanned code produce no list entry.
                if (name == null || name.equals(""))
                    continue;

                String title;
                // The "extra" column takes precedence over the raw code as the title.
                if (row.has("extra"))
                    title = row.get("extra");
                else
                    title = name;
                if (title.toLowerCase().startsWith("mailto:"))
                    title = title.toLowerCase().replace("mailto:", "");

                String subForVCard = null;
                String summary = null;

                // The match is case-sensitive, and only the first card is used. Its first
                // organization value becomes the second text, its formatted name replaces the
                // title, and its first title becomes the summary.
                VCard vc = title.startsWith("BEGIN:VCARD") ? Ezvcard.parse(title).first() : null;
                if (vc != null) {
                    ListProperty property = vc.getOrganization();
                    if (property != null) {
                        if (property.getValues().size() > 0) {
                            subForVCard = (String) property.getValues().get(0);
                        }
                    }
                    SimpleProperty property3 = vc.getFormattedName();
                    if (property3 != null) {
                        title = (String) property3.getValue();
                    }
                    if (vc.getTitles().size() > 0) {
                        Title propertyTitle = vc.getTitles().get(0);
                        summary = propertyTitle.getValue();
                    }

                }
                Attendee a;
                if (isScannerView) {
                    // When the summary is null, only the formatted scanner name is shown. An empty
                    // summary stays empty, because "" is neither null nor "null".
                    if (summary != null && !summary.isEmpty()) {
                        String summaryWithBreak = summary + "<br>";
                        summary = summaryWithBreak + StringUtils.formatScannerName(con, getDisplayName(scannerData));
                    }
                    String summaryString = summary != null && !summary.equals("null")
                            ? summary
                            : StringUtils.formatScannerName(con, getDisplayName(scannerData));

                    a = new Attendee(row.get("guid"),
                            title,
                            subForVCard,
                            summaryString,
                            subtitle, "");

                } else
                    a = new Attendee(row.get("guid"),
                            title,
                            subForVCard,
                            summary,
                            subtitle, "");
                a.setSearchText(serachString);

                objects.add(a);
            }
        }
        // The adapter and labels are only set while the fragment is attached to a context.
        if (getContext() != null) {
            adapter = new Attendee.TCListObjectAdapter(getActivity(), objects, R.drawable.icon_file);
            adapter.setCellLayout(R.layout.cell_tcobject_with_right_text);
            setListAdapter(adapter);
            // The no_content view shows only when the list ended up empty, including when every
            // row was skipped.
            getView().findViewById(R.id.no_content).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            ViewHelper.setText(R.id.leadtracking_label_explain_scan_code, LocalizedText.getLocalized("leadtracking_label_explain_scan_code"), rootView);
            ViewHelper.setText(R.id.leadtracking_label_explain_email_leads, LocalizedText.getLocalized("leadtracking_label_explain_email_leads"), rootView);
        }
    }


    /**
     * Cancel has no listener, so it only closes the dialog. Confirming hands control to
     * SyncNowListener.
     */
    final void showSyncDialog() {
        SyncNowListener listener = new SyncNowListener(this);
        AlertDialogs.showConfirm(getActivity(), false, "", LocalizedText.getLocalized("leadtracking_alert_message_not_synced"), LocalizedText.getLocalized("leadtracking_alert_button_sync_now"), LocalizedText.getLocalized("general_alert_button_cancel"), listener, null);
    }

    /**
     * Hides the email menu item while the list is empty. onResume calls this before loadLeads, so
     * at that point it uses the previously loaded adapter.
     */
    private void updateMenuState() {
        if (adapter != null && emailMenuItem != null) {
            emailMenuItem.setVisible(adapter.getCount() == 0 ? false : true);
        }

        if (syncMenuItem == null)
            return;

        DatabaseHelper.countWhere("leads", "synced", "0");
    }

    /**
     * Any lead with synced = '0' swaps in the not-synced icon and SyncMailListener. Otherwise the
     * email icon uses EmailListener. Either one replaces the EmailClickListener set in
     * onActivityCreated.
     */
    private void updateEmailButton() {
        if (DatabaseHelper.countWhere("leads", "synced", "0") != 0)
            ViewHelper.setupActionButton(this, R.id.email_button, R.drawable.ic_not_sync, LocalizedText.getLocalized("general_action_mail"), new SyncMailListener(this));
        else
            ViewHelper.setupActionButton(this, R.id.email_button, R.drawable.icon_email, LocalizedText.getLocalized("general_action_mail"), new EmailListener(this));
    }

    /**
     * Get the name of a Scanner, a scanner may or may NOT have a name.
     */
    private String getDisplayName(DbRow scannerData) {
        // With both names present, "Ana" and "Ruiz" give "Ana Ruiz"; with either one missing, the
        // username is used instead.
        return scannerData.has("firstname") && scannerData.has("name") ? scannerData.get("firstname") + " " + scannerData.get("name") : scannerData.get("username");
    }

    private LeadManager.LeadRequestListener emailLeadsListener;

    /**
     * Sets the fields directly instead of via arguments, so eventId only falls back to the
     * "eventid" argument when this was not called.
     */
    public static LeadTrackingFragment newInstance(String eventId, boolean isScannerView) {
        LeadTrackingFragment fragment = new LeadTrackingFragment();
        fragment.eventId = eventId;
        fragment.isScannerView = isScannerView;

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. A reused view is first removed from its old
        // parent, because an Android view can have only one parent. viewReused then makes
        // onActivityCreated skip its one-time setup.
        Analytics.trackView(this, Analytics.screenName("91", "list", null));

        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_lead_tracking, container, false);
        else {
            viewReused = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        LocalizedText.setText(rootView, R.id.no_items, "leadtracking_label_no_items");

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a login for the current event, the Login screen starts with request code 0,
        // whose result goes to the default branch of onActivityResult. The rest of the setup still
        // runs.
        if (!UserSession.isLoggedIn(getContext(), Event.getInstance().getId())) {
            Intent i = Login.newIntent(getActivity());
            i.putExtra("homebutton", true);
            i.putExtra("restart", true);
            i.putExtra("eventid", Event.getInstance().getId());
            startActivityForResult(i, 0);
        }
        final Bundle extras = getArguments();

        if (eventId == null) {
            eventId = extras.getString("eventid");
        }

        // A reused view already has its progress dialog and action buttons from the first pass.
        if (viewReused)
            return;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"));
        progressDialog.setCancelable(false);

        ViewHelper.setupActionButton(this, R.id.add_button, R.drawable.icon_qr, LocalizedText.getLocalized("general_action_scan"), new ScanClickListener(this));
        ViewHelper.setupActionButton(this, R.id.email_button, R.drawable.icon_email, LocalizedText.getLocalized("general_action_mail"), new EmailClickListener(this));


        // Only the own-leads mode asks the server to sync; leadLoadListener receives the reply.
        if (!isScannerView)
            LeadManager.syncLeads(getActivity(), leadLoadListener, 64);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu is updated before the reload, and the email button after it.
        updateMenuState();
        loadLeads();

        updateEmailButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuIdSync == item.getItemId()) {
            showSyncDialog();

        } else if (item.getItemId() == menuIdSort) {
            // The title always names the other order, the one a tap switches to. While sorting by
            // time, it offers "sort by scanner".
            if (sortByTime)
                item.setTitle(LocalizedText.getLocalized("leadtracking_action_sort_by_time"));
            else
                item.setTitle(LocalizedText.getLocalized("leadtracking_action_sort_by_scanner"));
            sortByTime = !sortByTime;


            // Reloads immediately so the list follows the new order.
            loadLeads();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ActionMenuHelper helper = new ActionMenuHelper(this);
        helper.inflate(menu, inflater);

        // Kept so updateMenuState can hide the email item when the list is empty.
        emailMenuItem = helper.getMenuItem();

        if (isScannerView) {
            // Only scanner view gets the sort item. Its first title offers sorting by scanner,
            // matching sortByTime starting true.
            MenuItem item = menu.add(0, menuIdSort, 0, LocalizedText.getLocalized("leadtracking_action_sort_by_scanner"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            item.setIcon(ViewHelper.tintedDrawable(getActivity(), R.drawable.icon_sessionfilter, LocalizedText.getColor("navigationColor")));
        }

        updateMenuState();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object o = l.getItemAtPosition(position);
        // An exact class match is required; other item types and header rows do nothing when
        // tapped.
        if (o.getClass() == Attendee.class) {
            Attendee a = (Attendee) o;
            if (a.isHeader())
                return;

            // Re-reads the lead by guid to pick a destination. A linked registrant id that is not
            // "0" and exists in the registrant table opens registrant detail. Otherwise a vCard
            // code opens vCard detail, and anything else shows the raw code as a lead detail.
            DbRow del = DatabaseHelper.findFirst("leads", "guid", a.getId());
            if (del.has("scannedregistrantid") && !del.get("scannedregistrantid").equals("0") && DatabaseHelper.countWhere("registrant", "id", del.get("scannedregistrantid")) > 0) {
                Intent i = new Intent();
                i.putExtra("id", del.get("scannedregistrantid"));
                Navigator.open(getActivity(), i, Navigator.REGISTRANT_DETAIL, LocalizedText.getLocalized("registrant_title_detail"));
            } else if (del.getOrDefault("scannedcode", "").startsWith("BEGIN:VCARD")) {
                String scannedCode = del.get("scannedcode");
                Intent i = new Intent();
                i.putExtra("vcard", scannedCode);
                Navigator.open(getActivity(), i, Navigator.VCARD_DETAIL, LocalizedText.getLocalized("attendee_title_detail"));
            } else {
                Intent i = new Intent();
                i.putExtra("description", del.get("scannedcode"));
                Navigator.open(getActivity(), i, Navigator.LEAD_DETAIL, LocalizedText.getLocalized("lead_title_detail"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requestCodeSync are ignored; every other request code, including the login
        // request, goes to the default branch.
        switch (requestCode) {
            case requestCodeSync:
                break;
            default:
                // With result 415 and no data, the host activity returns 415 with the eventid and,
                // when arguments exist, a "linktomodule" built from the "launcherid" argument,
                // then finishes.
                if (resultCode == 415) {
                    if (data == null) {
                        Bundle extras = getArguments();
                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("eventid", eventId);
                            if (extras != null)
                                returnIntent.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));
                            activity.setResult(415, returnIntent);
                            activity.finish();
                        }
                    }
                } else if (!UserSession.isLoggedIn(getContext(), Event.getInstance().getId()))
                    getActivity().finish();
                break;
        }
    }
}
