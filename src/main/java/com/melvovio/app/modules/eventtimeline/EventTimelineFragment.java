/*
 * Builds a vertical timeline of one event's sessions, with one swipeable column per location.
 * onCreateView inflates the root view or reuses the cached one. onActivityCreated queries the
 * earliest session start and the latest session end, draws one 60-minute row per hour between
 * them, then loads each location's sessions and hands them to a ViewPager adapter. The adapter
 * places each session block by its minute offset and duration, and totalHeight from the hour loop
 * sizes every column and the now-line container. Scrolling any column goes through onScrollChanged
 * to the hour labels, grid lines, now line and the other columns, and scrollOffset holds that
 * shared position.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.ObservableVertScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventTimelineFragment extends Fragment implements ObservableVertScrollView.ScrollChangeListener {

    private String eventId;
    /**
     * Shared vertical scroll position in pixels. It is set first by updateNowIndicator and then by
     * every scroll, and it is read when pages are created so that new columns open at the same
     * height.
     */
    int scrollOffset = 0;
    private View rootView;
    /**
     * Set by onCreateView when the cached rootView is reused, so that onActivityCreated does not
     * add a second set of hour rows and pages to views that already have them.
     */
    private boolean recreated;
    /**
     * Sum of the hour-row heights, e.g. a range from 09:00 to 12:30 gives four rows of 60 *
     * pixelsPerMinute each. Session columns and the now container are sized to it.
     */
    private int totalHeight = 0;
    /**
     * 2dp converted to pixels; every vertical position here is a number of minutes times this
     * value.
     */
    private int pixelsPerMinute;
    /**
     * Each page's scroll view is added here in instantiateItem so onScrollChanged can keep them
     * aligned. destroyItem does not take entries out, which is why onScrollChanged checks for a
     * parent.
     */
    private ArrayList<ScrollView> scrollViews = new ArrayList<>();
    /**
     * SQL fragment appended after the event id condition in every query below; it may come from
     * newInstance or from the "where" argument.
     */
    private String filterClause = "";

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A reused root view already holds the hour grid and pager built on the first pass.
        if (recreated)
            return;

        View root = getView();

        root.findViewById(R.id.fill).setBackgroundColor(Color.WHITE);

        pixelsPerMinute = DensityUtils.dpToPx(2, getActivity());

        totalHeight = 0;

        // COALESCE turns a NULL speaker id into '', and LIKE '%' matches any string, so this
        // condition filters nothing. Removing it leaves the results the same.
        filterClause = filterClause.replace("AND COALESCE(speaker_session.speakerid, '') LIKE '%'", "");

        String lowest = "", highest = "";
        // Finds the session with the earliest real start. Rows carrying the all-zero date text are
        // excluded so they cannot become the start of the range.
        String query = String.format("SELECT *" +
                        " FROM sessions" +
                        " LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid" +
                        " WHERE sessions.meeting = 0" +
                        " AND sessions.eventid == '%1$s' %2$s AND startdate != '0000-00-00 00:00:00'" +
                        " ORDER BY datetime(startdate) LIMIT 1",
                eventId, filterClause);
        List<DbRow> sessionRows = DatabaseHelper.rawQueryList(query);
        if (sessionRows.size() == 1) {
            // Round down to the full hour
            lowest = sessionRows.get(0).getString("startdate");
            // Replaces the last five characters (minutes and seconds), e.g. "09:47:30" becomes
            // "09:00:00", so hour rows begin on the hour.
            lowest = lowest.substring(0, lowest.length() - 5) + "00:00";
        }

        // Finds the latest real end. It is not rounded, so a partly used final hour still gets its
        // own row through the loop condition.
        query = String.format("SELECT *" +
                        " FROM sessions" +
                        " LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid" +
                        " WHERE sessions.meeting = 0" +
                        " AND sessions.eventid == '%1$s' %2$s AND enddate != '0000-00-00 00:00:00'" +
                        " ORDER BY datetime(enddate) DESC LIMIT 1",
                eventId, filterClause);
        sessionRows = DatabaseHelper.rawQueryList(query);
        if (sessionRows.size() == 1) {
            highest = sessionRows.get(0).getString("enddate");

        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat df = new SimpleDateFormat("HH", Locale.ENGLISH);

        try {
            // If either query found no row, lowest or highest is still empty, parse throws, and
            // the catch skips the whole grid. totalHeight then stays 0.
            Date lowDate = sdf.parse(lowest);
            Date highDate = sdf.parse(highest);

            Calendar current = Calendar.getInstance();
            current.setTime(lowDate);
            // Separate copy of the starting hour, because current is moved forward in the loop and
            // the now indicator needs the original start.
            Calendar currentLine = Calendar.getInstance();
            currentLine.setTime(current.getTime());
            Calendar highCal = Calendar.getInstance();
            highCal.setTime(highDate);

            ViewGroup timeindicators = (ViewGroup) root.findViewById(R.id.timeindicator);
            ViewGroup timelines = (ViewGroup) root.findViewById(R.id.timelines);

            LayoutInflater inf = LayoutInflater.from(getActivity());

            // A do-while always draws at least one hour row, even when the latest end is not after
            // the start.
            do {
                View cell = inf.inflate(R.layout.cell_eventtimeline_time, timeindicators, false);
                ((TextView) cell.findViewById(R.id.time)).setText(df.format(current.getTime()));
                timeindicators.addView(cell);
                // Set cell layout height
                ViewGroup.LayoutParams lp = cell.getLayoutParams();
                lp.height = pixelsPerMinute * 60; // 60 minutes
                // Grows by one hour's height for each row, giving the full content height that
                // columns and the now line use later.
                totalHeight += (pixelsPerMinute * 60);
                cell.setLayoutParams(lp);

                // Insert a timeline
                View timeline = inf.inflate(R.layout.time_line, timelines, false);
                lp = timeline.getLayoutParams();
                lp.height = pixelsPerMinute * 60; // 60 minutes
                timeline.setLayoutParams(lp);
                timelines.addView(timeline);

                // Add an hour
                current.add(Calendar.HOUR, 1);
            } while (current.getTimeInMillis() < highCal.getTimeInMillis());

            // Must follow the loop because it reads totalHeight. It may also set scrollOffset,
            // which the two scrollTo calls then apply so the view opens near the current time.
            updateNowIndicator(currentLine);
            timelines.scrollTo(0, scrollOffset);
            timeindicators.scrollTo(0, scrollOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Display names in query order; sessionRowLocations maps the same decoded names to each
        // location's session rows.
        List<String> locations = new ArrayList<>();
        HashMap<String, List<DbRow>> sessionRowLocations = new HashMap<>();
        String q = "SELECT DISTINCT location FROM sessions" +
                " LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid" +
                " WHERE location IS NOT NULL" +
                " AND location != '' AND sessions.meeting = 0" +
                " AND sessions.eventid = ? " +
                this.filterClause +
                "ORDER BY location COLLATE NOCASE";
        // Event id is passed as a bound argument here, while filterClause is joined into the SQL
        // text.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(q, new String[]{eventId});
        if (cursor.moveToFirst()) {
            do {
                String temp = cursor.getString(0);
                // The HTML-decoded name is used as the page title and the map key, while the raw
                // value, with quotes doubled, is used in the session query so it matches the
                // stored text.
                temp = Html.fromHtml(temp).toString();
                locations.add(temp);
                // Fetch the sessions for this location
                query = String.format("SELECT sessions.*" +
                                ", ((strftime('%3$s', sessions.enddate) - strftime('%3$s', sessions.startdate)) / 60) AS duration" +
                                ", ((strftime('%3$s', sessions.startdate) - strftime('%3$s', '%1$s'))/ 60) AS margin" +
                                " FROM sessions" +
                                " WHERE location == '%2$s'" +
                                " AND sessions.eventid == '%5$s'" +
                                " %4$s" +
                                " GROUP BY sessions.id ORDER BY datetime(sessions.startdate)",
                        lowest, cursor.getString(0).replace("'", "''"), "%s", filterClause, eventId);
                List<DbRow> rows = DatabaseHelper.rawQueryList(query);
                sessionRowLocations.put(temp, rows);
            } while (cursor.moveToNext());
        }
        cursor.close();

        ViewPager pager = (ViewPager) root
                .findViewById(R.id.viewpager);
        // The adapter is created after the hour grid, so the pages it builds read the final
        // totalHeight.
        pager.setAdapter(new TimelineAdapter(getActivity(), locations, sessionRowLocations));
    }

    /**
     * Sets the fields directly. onCreateView replaces them only when an arguments bundle is
     * present, reading "eventid" and "where".
     */
    public static EventTimelineFragment newInstance(String eventId, String filterClause) {
        EventTimelineFragment eventTimelineFragment = new EventTimelineFragment();
        eventTimelineFragment.eventId = eventId;
        eventTimelineFragment.filterClause = filterClause;

        return eventTimelineFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates and caches the view. Later calls return the same view after
        // detaching it from its old parent, since a View can have only one parent and adding it
        // again would throw.
        if (NetworkUtils.isNull(rootView)) {
            Bundle b = getArguments();
            if (b != null) {
                eventId = b.getString("eventid");
                filterClause = b.getString("where");
            }

            rootView = inflater.inflate(R.layout.fragment_eventtimeline, container, false);
        } else {
            recreated = true;
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Places the current-time line relative to the first hour row and may set scrollOffset. It
     * needs totalHeight already computed.
     */
    private void updateNowIndicator(Calendar date) {
        Calendar cal = Calendar.getInstance();

        // If it's not today, we hide it
        if (cal.get(Calendar.DAY_OF_YEAR) != date
                .get(Calendar.DAY_OF_YEAR)) {
            getView().findViewById(R.id.nowcontainer).setVisibility(View.GONE);
            return;
        }

        // Calc minutes
        int rn = (cal.get(Calendar.HOUR_OF_DAY) * 60)
                + cal.get(Calendar.MINUTE);
        int fs = (date.get(Calendar.HOUR_OF_DAY) * 60)
                + date.get(Calendar.MINUTE);
        if (fs < rn)
            scrollOffset = (rn - fs) * pixelsPerMinute;

        // Calculate top margin
        int offSetDp = DensityUtils.dpToPx(10, getActivity());
        // The line is moved up by 10dp from the exact current minute.
        int margin = ((rn - fs) * pixelsPerMinute) - offSetDp;

        // Set layout
        View nowline = getView().findViewById(R.id.now);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nowline
                .getLayoutParams();
        lp.topMargin = margin;
        nowline.setLayoutParams(lp);

        // Set nowline container height
        View nowcont = getView().findViewById(R.id.nowcontainer);
        lp = (RelativeLayout.LayoutParams) nowcont.getLayoutParams();
        // Given the full grid height so it can scroll in step with the other views.
        lp.height = totalHeight;
        nowcont.setLayoutParams(lp);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        ((TextView) getView().findViewById(R.id.curtime)).setText(sdf.format(cal.getTime()));
    }

    @Override
    public void onScrollChanged(ScrollView view, int currentX, int currentY,
                                int oldX, int oldY) {
        // Stored so columns created later by the pager start at this position.
        scrollOffset = currentY;

        // Get relative scrollview and scroll to the same coordinates
        getView().findViewById(R.id.timeindicator).scrollTo(0, currentY);
        getView().findViewById(R.id.timelines).scrollTo(0, currentY);
        getView().findViewById(R.id.nowcontainer).scrollTo(0, currentY);
        // Keeps every column aligned, including the one that reported the scroll, which is already
        // at currentY.
        for (ScrollView sv : scrollViews) {
            // Skip scroll views that are no longer attached
            if (sv.getParent() != null)
                sv.scrollTo(0, currentY);
        }
    }

    /**
     * One page per location. Each page is a scrollable column with session blocks placed on the
     * same minute scale as the hour grid.
     */
    class TimelineAdapter extends PagerAdapter {

        private LayoutInflater inf;
        private List<String> locations;
        private HashMap<String, List<DbRow>> sessionRowLocations;
        private String timeformat;

        public TimelineAdapter(Context context, List<String> locations,
                               HashMap<String, List<DbRow>> sessionRowLocations) {
            this.inf = LayoutInflater.from(context);
            this.locations = locations;
            this.sessionRowLocations = sessionRowLocations;

            timeformat = DeviceIds.getTimeFormat(context, Event.getInstance().getId());
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public float getPageWidth(int position) {
            // A single location fills the pager width; with more locations, each page takes half,
            // so two columns show side by side.
            return getCount() == 1 ? 1f : 0.5f;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = inf.inflate(R.layout.cell_eventtimeline, container, false);
            TextView tv = (TextView) root
                    .findViewById(R.id.location);

            // The ScrollView
            ObservableVertScrollView sv =
                    (ObservableVertScrollView) root.findViewById(R.id.scrollview);

            // Sessioncontainer
            ViewGroup sessioncont = (ViewGroup) root
                            .findViewById(R.id.content);

            tv.setText(locations.get(position));

            tv.setTextColor(
                    LocalizedText.getInt("titleBackgroundColor"));

            tv.setBackgroundColor(Color.WHITE);

            // Posting delays the scroll until the new view has been laid out. Before layout its
            // content has no height, so scrolling would have no effect.
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.scrollTo(0, scrollOffset);
                }
            });
            // Scrolls in this column are reported back to the fragment, which mirrors them to all
            // other views.
            sv.setScrollChangeListener(EventTimelineFragment.this);
            scrollViews.add(sv);

            // Set layoutheight
            ViewGroup.LayoutParams lp = sessioncont.getLayoutParams();
            // Each column matches the hour grid's height so blocks line up with the hour rows.
            lp.height = totalHeight;
            sessioncont.setLayoutParams(lp);

            // Every location in the list has a map entry, because both are filled in the same
            // cursor loop.
            List<DbRow> sessions = sessionRowLocations.get(locations
                    .get(position));
            for (DbRow s : sessions) {
                // Missing values count as 0 minutes, which places a block at the top with no
                // height.
                int duration = Integer.parseInt(s.getStringOrDefault("duration", "0"));
                int margin = Integer.parseInt(s.getStringOrDefault("margin", "0"));

                View session = inf.inflate(
                        R.layout.cell_eventtimeline_session, sessioncont,
                        false);

                TextView stitle = (TextView) session
                        .findViewById(R.id.title);
                TextView stime = (TextView) session.findViewById(R.id.time);
                TextView sdesc = (TextView) session
                        .findViewById(R.id.description);

                session.findViewById(R.id.session).setOnClickListener(new SessionClick(s.getString("id")));

                // The session's colour comes from its first 'color' metavalue row. Without a
                // non-empty value, the theme title colour is used.
                List<DbRow> metavalues = DatabaseHelper.queryWhereEquals("metavalues",
                        "parentType == 'session' AND type == 'color' AND parentId", s.getString("id"));

                if (metavalues.size() > 0 && !metavalues.get(0).getStringOrDefault("value", "").equals("")) {
                    String color = metavalues.get(0).getString("value");
                    // Color.parseColor needs the leading '#', e.g. "ff8800" becomes "#ff8800". It
                    // throws IllegalArgumentException for text it cannot parse.
                    if (!color.startsWith("#"))
                        color = "#" + color;

                    session.setBackgroundColor(Color.parseColor(color));
                } else {
                    session.setBackgroundColor(
                            LocalizedText.getInt("titleBackgroundColor"));
                }

                // Times may use "h" as the separator, e.g. "14h30" becomes "14:30", before being
                // converted from HH:mm to the event's time format.
                stime.setText(
                        DateFormatter2.formatTime(getActivity(), s.getString("starttime").replace("h", ":"), "HH:mm", timeformat)
                                + " - " +
                        DateFormatter2.formatTime(getActivity(), s.getString("endtime").replace("h", ":"), "HH:mm", timeformat)
                );
                stime.setTextColor(
                        LocalizedText.getInt("timelineTextColor"));

                stitle.setText(s.getString("name"));
                stitle.setTextColor(
                        LocalizedText.getInt("timelineTextColor"));

                RelativeLayout.LayoutParams rlp =
                        (RelativeLayout.LayoutParams) session.getLayoutParams();
                // Example: a margin of 90 minutes and a duration of 45 give a block 90 *
                // pixelsPerMinute from the top and 45 * pixelsPerMinute tall.
                rlp.topMargin = margin * pixelsPerMinute;
                rlp.height = duration * pixelsPerMinute;
                session.setLayoutParams(rlp);
                sessioncont.addView(session);
            }

            container.addView(root);
            return root;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so matching is by identity.
            return (view == (View) object);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {}

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Opens the session detail screen for the session id it was given.
     */
    private class SessionClick implements View.OnClickListener {

        private String id;

        public SessionClick(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.putExtra("id", id);

            Navigator.open(getActivity(), i, Navigator.SESSION_DETAIL, LocalizedText.getLocalized("session_title_detail"));
        }
    }
}
