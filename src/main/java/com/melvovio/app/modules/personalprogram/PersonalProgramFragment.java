/*
 * Shows the current attendee's personal programme as a tabbed pager, with a floating button that
 * starts a meeting request or sends a logged-out user to login. onCreateView keeps one root view
 * across recreations and flags reuse, so onActivityCreated either refreshes the existing adapter
 * or builds the pager with a single session tab. The pager adapter builds each tab's list fragment
 * afresh from the local database, and tab titles come from the launchers table. Sessions are
 * grouped under header strings with coloured registration labels, and a custom adapter highlights
 * pending rows. A result code 415 from a child screen is passed on to the hosting activity, which
 * then finishes.
 */
package com.melvovio.app.modules.personalprogram;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.confbag.BagListFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.DataSync;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.views.CellLabel;
import com.melvovio.app.views.PagerSlidingTabStrip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonalProgramFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "eventid" argument on every onActivityCreated call, before the reuse check, so
     * later sync, queries and feature checks always see the current value.
     */
    private String eventId;

    /**
     * Kept across view reuse so a reused root view only needs notifyDataSetChanged rather than a
     * new adapter.
     */
    SectionsPagerAdapter pagerAdapter;

    /**
     * Each persprog row joined to an attendee becomes one Attendee with "firstname name" as title
     * and company as subtitle; with no DISTINCT, an attendee referenced by several persprog rows
     * appears once per row.
     */
    private Fragment createAttendeesFragment() {
        final List<DbRow> attendees = DatabaseHelper.rawQueryList("SELECT attendees.* FROM persprog INNER JOIN attendees ON persprog.attendeeid == attendees.id");
        final List<Object> attendeeObjects = new ArrayList<>();
        for (DbRow row : attendees) {
            attendeeObjects.add(new Attendee(row.getString("id"), row.getString("firstname") + " " + row.getString("name"), row.getString("company"), null, row.getStringOrDefault("imageurl", ""), false));
        }
        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(getActivity(), attendeeObjects, R.drawable.l_def_exhibitors);
        return BagListFragment.newInstance(adapter, BagListFragment.Type.Attendee, BagListFragment.BagType.PersonalProgram);
    }

    /**
     * Tab title is the title of the first launchers row whose moduletypeid is "14".
     */
    private String getAttendeesTitle() {
        final DbRow r = DatabaseHelper.findFirst("launchers", "moduletypeid", "14");
        return r.getString("title");
    }


    /**
     * The placeholder drawable is passed only if at least one exhibitor has a non-null imageurl;
     * otherwise 0 is passed.
     */
    private Fragment createExhibitorsFragment() {
        final List<DbRow> exhibitors = DatabaseHelper.rawQueryList("SELECT exhibitors.* FROM persprog INNER JOIN exhibitors ON persprog.exhibitorsid == exhibitors.id");
        final List<Object> exhibitorObjects = new ArrayList<>();
        boolean hasImage = false;
        for (DbRow row : exhibitors) {
            String booth = "";
            // Subtitle stays empty without a booth; otherwise it is the localized label, a space
            // and the booth, so label "Booth" and booth "12" give "Booth 12".
            if(row.hasValue("booth")){
                booth = LocalizedText.getLocalized("exhibitor_label_booth") + " " + row.getString("booth");
            }

            exhibitorObjects.add(new Attendee(row.getString("id"), row.getString("name"), booth, null, row.getStringOrDefault("imageurl", "")));
            if (row.getString("imageurl") != null) hasImage = true;
        }
        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(getActivity(), exhibitorObjects, hasImage ? R.drawable.l_def_exhibitors : 0);
        return BagListFragment.newInstance(adapter, BagListFragment.Type.Exhibitor, BagListFragment.BagType.PersonalProgram);
    }

    private String getExhibitorsTitle() {
        final DbRow r = DatabaseHelper.findFirst("launchers", "moduletypeid", ModuleLauncher.EXHIBITORS);
        return r.getString("title");
    }

    /**
     * Rows are limited to this event and the logged-in attendee, and GROUP BY collapses duplicate
     * persprog rows per session. The CASE gives 'awaiting response' key 0 and everything else,
     * NULL included, key 1. Pending requests therefore come first, then the rest by start date,
     * start time and end time. The ' ' speakernames column is overwritten for each row below.
     */
    private Fragment createSessionsFragment() {
        String attendeeid = UserSession.getAttendeeId(getActivity());
        final List<DbRow> sessions = DatabaseHelper.rawQueryList("SELECT DISTINCT sessions.*, sessions.starttime, sessions.endtime, ' ' AS speakernames, persprog.meetingstatus FROM persprog INNER JOIN sessions ON persprog.sessionid == sessions.id WHERE sessions.eventid == '" + eventId + "' AND persprog.attendeeid == '" + attendeeid + "' GROUP BY sessions.id ORDER BY CASE WHEN meetingstatus IS NULL THEN 1 WHEN meetingstatus = 'awaiting response' THEN 0 WHEN meetingstatus != 'awaiting response' THEN 1 END, date(startdate), starttime, endtime");

        // Mixes String headers and Attendee rows; because rows arrive sorted, a header is appended
        // just before the first row of its group, and the contains check keeps later rows of the
        // same group from adding it again.
        List<Object> objects = new ArrayList<>();
        // A date value not in day/month/year form throws ParseException, which is caught, so that
        // session is still listed but adds no header.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        final String resolvedTimezone = DeviceIds.resolveTimeZone(getActivity(), Event.getInstance().getTimeZone());

        // May be null when the fragment is detached; registration labels are only added when it is
        // not.
        Context c = getContext();

        // Label texts and colours are looked up once, before the loop, and reused for every
        // session.
        final String FULL = LocalizedText.getLocalized("session_label_full");
        final int orangeColor = Color.rgb(231, 76, 60);

        final String CLOSED = LocalizedText.getLocalized("session_label_closed");
        final int redColor = Color.rgb(231, 76, 60);

        final String REQ = LocalizedText.getLocalized("session_label_registrationrequired");
        final int yellowColor = Color.rgb(243, 156, 18);

        final String GO = LocalizedText.getLocalized("session_label_registered");
        final int greenColor = Color.rgb(46, 204, 113);

        for (DbRow row : sessions) {

            // For a pending request, the pending-requests header is added once and the speaker
            // line is replaced by the pending text. FavoritesListAdapter compares getGroup()
            // against that same text to highlight the row. Pending rows add no date header, so
            // they stay under the pending header.
            String speakername = row.getStringOrDefault("meetingstatus", "");
            if (speakername.equals("awaiting response")) {
                speakername = LocalizedText.getLocalized("meetingrequest_label_PENDING_REQUESTS");
                if (!objects.contains(speakername)) objects.add(speakername);

                speakername = LocalizedText.getLocalized("meetingrequest_label_PENDING");
                row.values.put("speakernames", speakername);
            } else {
                // Builds "firstname name" entries joined by ", ", sorted case-insensitively by
                // surname then first name. IFNULL keeps a missing part from turning the whole
                // entry NULL. For example, (x, B) and (y, a) give "y a, x B", because NOCASE puts
                // a before B.
                String sql = "SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ')  AS speakernames FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid  = '" + (row.getString("id")) + "' ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)";
                List<DbRow> speakers = DatabaseHelper.rawQueryList(sql);

                // An aggregate query without GROUP BY still returns one row, whose speakernames is
                // NULL when the session has no speakers.
                if (speakers.size() == 0) row.values.put("speakernames", null);
                else row.values.put("speakernames", speakers.get(0).getString("speakernames"));

                if (row.hasValue("date")) {
                    Date date;
                    try {
                        date = df.parse(row.getString("date"));
                        String label = DateFormatter2.formatDate(getActivity(), date, resolvedTimezone);
                        if (!objects.contains(label)) objects.add(label);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }


            final String timeFormat = "HH:mm";
            // An 'h' separator is turned into ':' before formatting, so "09h30" and "10h15" become
            // the subtitle "09:30 - 10:15" in the resolved timezone.
            String time = DateFormatter2.formatTime(getActivity(), row.getString("starttime").replace("h", ":"), timeFormat, resolvedTimezone) + " - " + DateFormatter2.formatTime(getActivity(), row.getString("endtime").replace("h", ":"), timeFormat, resolvedTimezone);

            String subtitle = time;
            Attendee att = new Attendee(row.getString("id"), row.getString("name"), subtitle, row.getStringOrDefault("speakernames", " "), null);


            if (row.getString("id").equals("320160")) {
            }

            // Labels apply only when the session requires registration and the agenda manager is
            // enabled. Registered means at least one persprog row references the session id. Full
            // and closed each add their own label. The registration-required label appears only
            // when the session is neither registered, full nor closed. For example, full and
            // unregistered shows only FULL, while closed and registered shows CLOSED and
            // registered.
            if (row.getStringOrDefault("registrationrequired", "0").equals("1") && AgendaManager.getInstance().isEnabled()) {

                final boolean registered = DatabaseHelper.countWhere("persprog", "sessionid", row.getString("id")) > 0;
                final boolean closed = row.getStringOrDefault("isclosed", "0").equals("1");
                final boolean full = row.getStringOrDefault("isfull", "0").equals("1");

                if (c != null) {

                    if (full) {
                        att.addLabel(new CellLabel(c, FULL, Color.WHITE, orangeColor));
                    }
                    if (closed) {
                        att.addLabel(new CellLabel(c, CLOSED, Color.WHITE, redColor));
                    }
                    if (registered) {
                        att.addLabel(new CellLabel(c, GO, Color.WHITE, greenColor));
                    } else if (!full && !closed) {
                        att.addLabel(new CellLabel(c, REQ, Color.WHITE, yellowColor));
                    }

                }
            }

            objects.add(att);
        }

        // Resource id 0 and showImage false give session rows no image; cells use the session
        // layout.
        Attendee.TCListObjectAdapter adapter = new FavoritesListAdapter(getActivity(), objects, 0, false);
        adapter.setCellLayout(R.layout.cell_session);

        return BagListFragment.newInstance(adapter, BagListFragment.Type.Session, BagListFragment.BagType.PersonalProgram);
    }

    /**
     * Colours session rows by whether their group equals the pending text; header strings keep the
     * base adapter's look.
     */
    private class FavoritesListAdapter extends Attendee.TCListObjectAdapter {

        /**
         * Read from the same localization key used for the pending speaker line, so the comparison
         * in getView matches those rows.
         */
        private String pendingLabel;

        public FavoritesListAdapter(Context context, List<Object> items, int resId, boolean showImage) {
            super(context, items, resId, showImage);
            this.pendingLabel = LocalizedText.getLocalized("meetingrequest_label_PENDING");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both branches set every colour because convertView may be recycled from a row with
            // the other styling; skipping one branch would leak a highlight or plain colours onto
            // the wrong row.
            convertView = super.getView(position, convertView, parent);

            Object obj = getItem(position);
            if (obj instanceof Attendee) {
                TextView tv1 = convertView.findViewById(R.id.text);
                TextView tv2 = convertView.findViewById(R.id.sub1);
                TextView tv3 = convertView.findViewById(R.id.sub2);
                if (((Attendee) obj).getGroup().equals(pendingLabel)) {
                    tv1.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
                    tv2.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
                    tv3.setTextColor(LocalizedText.getInt("premiumCellTextColor"));
                    convertView.setBackgroundColor(LocalizedText.getInt("premiumCellBgColor"));
                } else {
                    tv1.setTextColor(LocalizedText.getInt("textcolor"));
                    tv2.setTextColor(LocalizedText.getInt("textcolor"));
                    tv3.setTextColor(LocalizedText.getInt("textcolor"));
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            return convertView;
        }
    }


    /**
     * A missing title gives an empty tab title instead of null.
     */
    private String getSessionsTitle() {
        DbRow row = DatabaseHelper.findFirst("launchers", "moduletypeid", FeatureFlags.MODULE_TYPE_AGENDA);
        return row.getStringOrDefault("title", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume triggers a sync for the current event with a callback holding this
        // fragment. The launcher id argument is tracked, or null when absent.
        DataSync.sync(getActivity(), eventId, new SyncCallback(this));
        Analytics.INSTANCE.track("launcher", getArguments().getString("launcherid", null));
    }

    /**
     * Maps each pager position to a list type; the order of the types list is the tab order.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private List<BagListFragment.Type> types;

        public SectionsPagerAdapter(FragmentManager fm, List<BagListFragment.Type> types) {
            super(fm);
            this.types = types;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and re-runs its queries. A type without a case
            // yields null.
            switch (types.get(position)) {
                case Session:
                    return createSessionsFragment();
                case Exhibitor:
                    return createExhibitorsFragment();
                case Attendee:
                    return createAttendeesFragment();
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (types.get(position)) {
                case Session:
                    return getSessionsTitle();
                case Exhibitor:
                    return getExhibitorsTitle();
                case Attendee:
                    return getAttendeesTitle();
                default:
                    return null;
            }
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager discard and recreate every page on
            // notifyDataSetChanged, which is how the reuse path reloads the lists.
            return POSITION_NONE;
        }

    }


    @Override
    public void onClick(View v) {
        // Only the floating button is handled. When logged out, Login is started from the activity
        // with request code 0, so its result goes to the activity rather than to this fragment's
        // onActivityResult.
        if (v.getId() == R.id.fab) {

            final boolean loggedIn = UserSession.isLoggedIn(getActivity());

            if (loggedIn) {
                createMeetingRequest();
            } else {
                Intent i = Login.createIntent(getActivity());
                i.putExtra("homebutton", true);
                i.putExtra("restart", true);
                getActivity().startActivityForResult(i, 0);
            }
        }
    }

    private void createMeetingRequest() {
        Intent i = new Intent();
        i.putExtra("eventid", eventId);
        // Opens the add-meeting-request screen for this event through the module link for "95",
        // then records the request in analytics with the launcher id, or "" when absent.
        Navigator.startForResult(getActivity(), i, Navigator.ADD_MEETING_REQUEST, FeatureFlags.getModuleLink("95", eventId));

        Analytics.INSTANCE.track("requestmeeting", "persprog", getArguments().getString("launcherid", ""));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        Tracker.trackScreen(this, Tracker.getForm("43", "list", null));

        eventId = getArguments().getString("eventid");

        // When onCreateView returned the kept root view, the pager and button are already set up.
        // Refreshing the adapter reloads the pages, and the rest of the setup is skipped.
        if (viewReused && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            return;
        }

        List<BagListFragment.Type> types = new ArrayList<>();
        types.add(BagListFragment.Type.Session);

        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), types);

        final ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        tabs.setIndicatorColor(LocalizedText.getInt("topTabTextColor"));
        tabs.setTextColor(LocalizedText.getInt("topTabTextColor"));

        View container = getView().findViewById(R.id.tabscontainer);
        container.setBackgroundColor(LocalizedText.getInt("topTabBackgroundcolor"));

        // Only the session tab is ever added here, so the tab strip is always hidden.
        if (types.size() < 2) {
            container.setVisibility(View.GONE);
        }



        final ImageView fab = (ImageView) getView().findViewById(R.id.fab);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(LocalizedText.getInt("navbarColor"));

        // A white button background gets the icon tinted with navigationColor, any other
        // background gets a white icon, so the icon stays visible against the circle.
        if (LocalizedText.getInt("navbarColor") == Color.WHITE) {
            fab.setImageDrawable(ViewHelper.tint(getActivity().getResources().getDrawable(R.drawable.icon_meeting_request), LocalizedText.getInt("navigationColor")));
        } else {
            fab.setImageDrawable(ViewHelper.tint(getActivity().getResources().getDrawable(R.drawable.icon_meeting_request), Color.WHITE));
        }


        fab.setBackground(circle);

        fab.setContentDescription(LocalizedText.getLocalized("meetingrequest_action_create"));
        fab.setOnClickListener(this);
        // Visibility is only ever set to visible here; when the flag is off, the button keeps
        // whatever visibility the layout gives it.
        if (FeatureFlags.isEnabled(FeatureFlags.MEETING_REQUESTS, eventId)) {
            fab.setVisibility(View.VISIBLE);
        }

        View tabs2 = container;
        // TabsRunnable receives this fragment and the tab container and runs 500 ms after setup.
        tabs2.postDelayed(new TabsRunnable(this, tabs2), 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept. On later calls it is detached from its old
        // parent first, because a view can have only one parent. viewReused is then set for
        // onActivityCreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
            viewReused = true;
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 415 result without data is passed on with the event id and a link to this launcher, so
        // launcher id "7" gives "/launcherId:7". The activity then finishes.
        if (resultCode == 415 && data == null) {
            Intent i = new Intent();
            i.putExtra("eventid", eventId);
            i.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));
            getActivity().setResult(415, i);
            getActivity().finish();
        }
    }
}
