/*
 * Builds one tab per distinct session date of an event. For the selected tab it either lists that
 * day's sessions under track headers or gives the day's SQL clause to a child timeline fragment.
 * refreshTabs fills days, tab selection sets currentPage, and showSessions reads both, so the tabs
 * must be built before sessions can show. Typing in the search field runs showSessions again. The
 * where() clause is added to both queries and keeps only top-level sessions and, with a speakerid
 * argument, only that speaker's sessions.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sessions module (type 10, also a speaker's sessions with the {@code speakerid} extra): a tab per day,
 * the day's sessions under their track (sessiongroups), a search field over their names; a tap opens the
 * session's detail. In the launcher's "timeline" display type the day's grid ({@link EventTimelineFragment})
 * shows instead of the list.
 */
public class SessionFragment extends BaseFragment implements AdapterView.OnItemClickListener, TabLayout.OnTabSelectedListener {

    String viewMode;
    int currentPage;
    private String eventId;
    private final List<String> days = new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sessions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an eventid argument, the current event's id is used.
        eventId = getArgs().getString("eventid", Event.getInstance().getId());
        // An empty launcherid or a launcher without a displaytype gives an empty mode, which shows
        // the list; only the exact value "timeline" switches to the grid.
        viewMode = DatabaseHelper.findFirst("launchers", "id", getArgs().getString("launcherid", "")).getOrDefault("displaytype", "");
        ((ListView) getView().findViewById(android.R.id.list)).setOnItemClickListener(this);
        ((EditText) getView().findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                showSessions();
            }
        });
        // Tabs are built first because showSessions returns at once while days is empty.
        refreshTabs();
        new TabResetRunnable(this).run();
        showSessions();
    }

    private String where() {
        // Only rows whose parentid is 0 or NULL count. The clause starts with AND because it is
        // appended after other conditions.
        String where = " AND (sessions.parentid = 0 OR sessions.parentid IS NULL)";
        String speakerId = getArgs().getString("speakerid");
        if (speakerId != null) where += " AND sessions.id IN (SELECT sessionid FROM speaker_session WHERE speakerid = '" + speakerId + "')";
        return where;
    }

    /** One tab per day of the sessions. */
    void refreshTabs() {
        // Cleared so that a second call replaces the days instead of appending them again.
        days.clear();
        // GROUP BY date gives one row per date. Ordering by datetime(startdate) puts the tabs in
        // calendar order rather than in the text order of the date strings.
        for (DbRow row : DatabaseHelper.rawQueryList("SELECT DISTINCT date, startdate FROM sessions WHERE eventid = '" + eventId
                + "' AND meeting = 0" + where() + " GROUP BY date ORDER BY datetime(startdate)")) {
            days.add(row.get("date"));
        }
        TabLayout tabs = getView().findViewById(R.id.tabs);
        // The listener is detached while the tabs are rebuilt, so removing and adding tabs does
        // not call onTabSelected and reload the list for each tab.
        tabs.removeOnTabSelectedListener(this);
        tabs.removeAllTabs();
        for (String day : days) {
            String label = day;
            try {
                // A day stored as dd/MM/yyyy is parsed and shown in the app's date format. Any
                // other text makes parse throw, and the raw value stays as the label.
                label = DateFormatter2.formatDate(getActivity(), new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(day));
            } catch (Exception e) {
                // the day as the server wrote it
            }
            tabs.addTab(tabs.newTab().setText(label));
        }
        // The listener is attached again only once all tabs exist.
        tabs.addOnTabSelectedListener(this);
    }

    /** The sessions of the current day matching the search, under their tracks; or the day's timeline. */
    private void showSessions() {
        View root = getView();
        // With no days, the list keeps whatever adapter it had and no timeline is shown.
        if (days.isEmpty()) return;
        // currentPage can point past the end after the days shrink, so it is clamped: currentPage
        // 4 with 3 days gives index 2.
        String day = days.get(Math.min(currentPage, days.size() - 1));
        // The timeline receives the same day and where() conditions, so both views filter the same
        // rows.
        String dayClause = " AND sessions.date = '" + day + "'" + where();
        boolean timeline = "timeline".equals(viewMode);
        root.findViewById(android.R.id.list).setVisibility(timeline ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.search).setVisibility(timeline ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.timeline_container).setVisibility(timeline ? View.VISIBLE : View.GONE);
        if (timeline) {
            // replace swaps out any earlier timeline in the container, so switching tabs leaves a
            // single child fragment.
            getChildFragmentManager().beginTransaction().replace(R.id.timeline_container, EventTimelineFragment.newInstance(eventId, dayClause)).commit();
            return;
        }
        // Single quotes are doubled so that a search such as "it's" stays a valid SQL string
        // literal inside the LIKE pattern.
        String search = ((EditText) root.findViewById(R.id.search)).getText().toString().replace("'", "''");
        List<Object> items = new ArrayList<>();
        String track = null;
        for (DbRow row : DatabaseHelper.rawQueryList("SELECT sessions.*, sessiongroups.name AS track FROM sessions"
                + " LEFT JOIN sessiongroups ON sessiongroups.id = sessions.sessiongroupid WHERE sessions.eventid = '" + eventId
                + "' AND sessions.meeting = 0" + dayClause + " AND sessions.name LIKE '%" + search + "%'"
                + " ORDER BY sessiongroups.order_value, sessions.starttime, sessions.name COLLATE NOCASE")) {
            // A header string is added only when the track name changes from the previous row.
            // Since rows are ordered by the track's order_value, each track's sessions follow one
            // header. Rows without a track add no header.
            if (row.hasValue("track") && !row.get("track").equals(track)) {
                track = row.get("track");
                items.add(track);
            }
            // Each session becomes an Attendee holding id, name, "start - end" times and location.
            // The list then mixes String headers with Attendee rows.
            items.add(new Attendee(row.get("id"), row.get("name"), row.get("starttime") + " - " + row.get("endtime"), row.get("location"), null));
        }
        ((ListView) root.findViewById(android.R.id.list)).setAdapter(new Attendee.TCListObjectAdapter(getActivity(), items, 0));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Track headers are plain strings in the adapter, so only Attendee rows open a detail.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Attendee) {
            Intent intent = new Intent();
            intent.putExtra("id", ((Attendee) item).getId());
            Navigator.open(getActivity(), intent, Navigator.SESSION_DETAIL, LocalizedText.getLocalized("session_title_detail"));
        }
    }

    /** A day picked from a list of the days. */
    void handleItemClick(int index) {
        ((TabLayout) getView().findViewById(R.id.tabs)).selectTab(((TabLayout) getView().findViewById(R.id.tabs)).getTabAt(index));
    }

    void openQuestions() {
        Intent intent = new Intent();
        // Only the event id is passed, so questions are asked for the event as a whole and not for
        // a session.
        intent.putExtra("eventid", eventId);
        Navigator.open(getActivity(), intent, Navigator.ASK_QUESTION, LocalizedText.getLocalized("session_action_ask_question"));
    }

    void shareSession() {
        ShareHelper.share(getActivity(), Event.getInstance().getName(getActivity()), null, LocalizedText.getLocalized("session_action_share"));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes days directly, because the tabs were added in the same order as
        // days.
        currentPage = tab.getPosition();
        showSessions();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
