/*
 * Builds an SQL query for the host fragment's attendees and runs it through DatabaseHelper. It
 * turns the rows into one flat list of section-header strings and Attendee objects, wraps that
 * list in a new PersonAdapter on the fragment, and then signals the fragment's handler. It reads
 * the fragment's sessionId, eventId and sortByFirstName, and writes its personAdapter.
 */
package com.melvovio.app.modules.attendees;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.LetterUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the attendee list sorted by first or last name ({@code sortByFirstName}), in letter sections,
 * limited to the chosen categories ({@code multiplechoice} preferences), and hands it to the list's handler.
 */
class AttendeeListLoader implements Runnable {

    final AttendeeListFragment host;

    AttendeeListLoader(AttendeeListFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Stops when the fragment has no host activity. The same check is repeated before
        // publishing, because the fragment may lose its activity while the query runs.
        if (host.getHostActivity() == null) return;
        SharedPreferences pref = host.getHostActivity().getSharedPreferences("multiplechoice", 0);
        StringBuilder groupIds = new StringBuilder();
        // selecteditems is a comma-separated string, and only the entries prefixed with "group:"
        // are used. Each id is quoted, so "group:7,x,group:9" yields '7','9'.
        for (String key : pref.getString("selecteditems", "").split(",")) {
            if (!key.startsWith("group:")) continue;
            if (groupIds.length() > 0) groupIds.append(",");
            groupIds.append(DatabaseUtils.sqlEscapeString(key.substring("group:".length())));
        }
        String sortColumn = host.sortByFirstName ? "firstname" : "name";
        String qry = "SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl FROM attendees ";
        // A session id takes precedence, so when it is set the selected groups are ignored
        // entirely.
        if (host.sessionId != null) {
            qry += "INNER JOIN persprog ON attendees.id == persprog.attendeeid AND persprog.sessionid == " + DatabaseUtils.sqlEscapeString(host.sessionId) + " ";
        } else if (groupIds.length() > 0) {
            qry += "INNER JOIN groupitems g ON g.itemid = attendees.id AND g.itemtable = 'attendees' AND g.groupid IN (" + groupIds + ") ";
        }
        // GROUP BY collapses the duplicate rows that the joins produce, for example an attendee in
        // two selected groups. The ORDER BY puts higher order_value first, then sorts by the
        // chosen name column.
        qry += "WHERE attendees.eventid == " + DatabaseUtils.sqlEscapeString(String.valueOf(host.eventId))
                + " GROUP BY attendees.id ORDER BY attendees.order_value+1 DESC, attendees." + sortColumn + " COLLATE LOCALIZED";

        List<Object> array = new ArrayList<>();
        // A header is inserted whenever the section of the sort column changes. This only groups
        // correctly because the query is sorted by that same column.
        String header = "";
        for (DbRow row : DatabaseHelper.rawQueryList(qry)) {
            String part = LetterUtils.getSectionHeader(row.get(sortColumn));
            if (!header.equals(part)) {
                header = part;
                array.add(header);
            }
            Attendee attendee = new Attendee(row.get("id"), row.get("firstname"), row.get("name"), row.get("company"), row.get("imageurl"));
            // The three fields are joined with no separator between them.
            attendee.setSearchText(row.get("firstname") + row.get("name") + row.get("company"));
            array.add(attendee);
        }
        if (host.getHostActivity() != null) {
            host.personAdapter = host.new PersonAdapter(host.getHostActivity(), array, R.drawable.icon_attendee);
            // Message 0 tells the fragment that personAdapter has been replaced.
            host.handler.sendEmptyMessage(0);
        }
    }
}
