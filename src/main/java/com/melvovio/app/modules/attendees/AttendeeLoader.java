/*
 * Builds the attendee list for a fragment: it reads a saved group filter, picks one of four SQL
 * queries from the host's session, the filter and a feature flag, runs it, and turns the rows into
 * a list of header strings mixed with Attendee objects. It reads the host's rootView, sessionId,
 * eventId and sortByCompany, then stores the result in the host's personAdapter and sends message
 * 0 to the host's handler. It does nothing if the activity or root view is gone.
 */
package com.melvovio.app.modules.attendees;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.LetterUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

class AttendeeLoader implements Runnable {
    final AttendeeListFragment host;

    AttendeeLoader(AttendeeListFragment host) {
        this.host = host;
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside it, and
     * String.valueOf turns null into the text "null", so a null id becomes the literal 'null'
     * rather than SQL NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void run() {
        Activity activity = host.getHostActivity();
        if (activity == null || host.rootView == null) return;
        ListView list = (ListView) host.rootView.findViewById(android.R.id.list);
        list.setFastScrollEnabled(true);

        // Get selected groups for filter
        SharedPreferences pref = activity.getSharedPreferences("multiplechoice", 0);
        String ss = pref.getString("selecteditems", "");
        // Only one leading comma is removed; for example ",group:3,group:5" becomes
        // "group:3,group:5", then "'3','5'" below, and split with -1 keeps a trailing empty entry,
        // so "3," gives "'3',''".
        if (ss.startsWith(",")) ss = ss.replaceFirst(",", "");
        if (!ss.equals("")) {
            StringBuilder groupIds = new StringBuilder();
            for (String groupId : ss.replaceAll("group:", "").split(",", -1)) {
                if (groupIds.length() > 0) groupIds.append(",");
                groupIds.append(quote(groupId));
            }
            ss = groupIds.toString();
        }

        // Both orders start with higher order_value first; with sortByCompany set they go by name
        // then company, otherwise by company with non-empty names first, empty ones next and nulls
        // last, then by name.
        String orderByClause =
                host.sortByCompany ?
                        "ORDER BY attendees.order_value+1 DESC, attendees.name COLLATE NOCASE, attendees.company COLLATE NOCASE" :
                        "ORDER BY attendees.order_value+1 DESC, " +
                                "CASE WHEN attendees.company IS NULL then 3 " +
                                "WHEN attendees.company = '' THEN 2 " +
                                "ELSE 1 END, " +
                                "attendees.company COLLATE NOCASE  ASC," +
                                "attendees.name COLLATE NOCASE";
        String qry;

        // Session branch: only attendees linked to the session through persprog; the tag column
        // joins company, country and all tags, with IFNULL giving '' when there are none.
        if (host.sessionId != null) {
            qry = String.format("SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl, attendees.order_value, attendees.company || ' ' || attendees.country || ' ' || IFNULL(GROUP_CONCAT(tagsv2.tag, ' '), '') AS tag " +
                            "FROM attendees INNER JOIN persprog ON attendees.id == persprog.attendeeid AND persprog.sessionid == %1$s " +
                            "LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == attendees.id AND tagsv2.itemtype == 'attendees' " +
                            "WHERE attendees.eventid == %2$s " +
                            "GROUP BY attendees.id " + orderByClause,
                    quote(host.sessionId), quote(host.eventId));
        } else if (ss.isEmpty()) {
            // No group filter: every attendee of the event, with tags.
            qry = String.format("SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl, attendees.order_value, attendees.company || ' ' || attendees.country || ' ' || IFNULL(GROUP_CONCAT(tagsv2.tag, ' '), '') AS tag " +
                            "FROM attendees " +
                            "LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == attendees.id AND tagsv2.itemtype == 'attendees' " +
                            "WHERE (attendees.meetingAttendee == '0' OR attendees.meetingAttendee IS NULL) AND " +
                            "attendees.eventid == %1$s " +
                            "GROUP BY attendees.id " + orderByClause,
                    quote(host.eventId));
        } else if (FeatureFlags.isAttendeeLimited(host.eventId)) {
            // Flag set and a filter chosen: the filter is ignored and no tags are joined.
            qry = String.format("SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl, attendees.order_value, attendees.company || ' ' || attendees.country || ' ' || '' AS tag " +
                            "FROM attendees " +
                            "WHERE (attendees.meetingAttendee == '0' OR attendees.meetingAttendee IS NULL) AND " +
                            "attendees.eventid == %1$s " +
                            "GROUP BY attendees.id " + orderByClause,
                    quote(host.eventId));
        } else {
            // ss is already a list of quoted ids here; GROUP BY keeps one row for an attendee in
            // several selected groups.
            qry = String.format("SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl, attendees.order_value, attendees.company || ' ' || attendees.country || ' ' || '' AS tag " +
                            "FROM attendees " +
                            "INNER JOIN groupitems g ON g.itemid = attendees.id AND g.itemtable = 'attendees' AND g.groupid IN (" + ss + ") " +
                            "WHERE attendees.eventid == %1$s " +
                            "GROUP BY attendees.id " + orderByClause,
                    quote(host.eventId));
        }

        // include meeting attendees unless the event's attendee list is limited
        if (qry.contains("(attendees.meetingAttendee == '0' OR attendees.meetingAttendee IS NULL) AND") && !FeatureFlags.isAttendeeLimited(host.eventId)) {
            // Only the second and third queries carry this condition, and the third runs only with
            // the flag set, so only the no-filter query loses it and then includes meeting
            // attendees.
            qry = qry.replace("(attendees.meetingAttendee == '0' OR attendees.meetingAttendee IS NULL) AND","");
        }

        List<DbRow> rows = DatabaseHelper.rawQueryList(qry);
        // Holds String section headers and Attendee items in display order.
        List<Object> array = new ArrayList<>();
        String header = "";
        String firstname, lastname, company, imageUrl;
        String id;
        for (DbRow row : rows) {
            id = row.get("id");
            firstname = row.get("firstname");
            lastname = row.get("name");
            company = row.get("company");
            imageUrl = row.get("imageurl");

            String tmp = "";
            if (host.sortByCompany) {
                // In sortByCompany mode the key is the first letter of the name, otherwise the
                // whole upper-cased company, and a row with neither gives "".
                if (row.has("name")) tmp = row.get("name").substring(0, 1).toUpperCase();
                else if (row.has("company")) tmp = row.get("company").toUpperCase();
            } else {
                if (row.has("company")) tmp = row.get("company").toUpperCase();
            }
            String part = LetterUtils.getSectionHeader(tmp);
            // A header is added only when the key changes, so grouping relies on the SQL order
            // producing equal keys next to each other.
            if (!header.equals(part)) {
                header = part;
                array.add(header);
            }
            Attendee p = new Attendee(id, firstname, lastname, company, imageUrl);
            p.setSearchText(firstname + lastname + company); // Invisible search
            array.add(p);
        }

        if(FeatureFlags.isAttendeeLimited(host.eventId)) {
            // show a notice when the row count reaches 100
            Integer limit = DatabaseHelper.countRows("attendees");
            // Exact equality, so the notice string is added at the end of the list only when the
            // count is exactly 100.
            if (limit == 100) {
                array.add(LocalizedText.get("attendees_label_showing_first_100_results"));
            }
        }

        // The activity is checked again because it may be gone by the time the query has finished.
        if (host.getHostActivity() != null) {
            host.personAdapter = host.new PersonAdapter(host.getHostActivity(), array, R.drawable.icon_attendee);

            // The adapter is set before the message so the handler finds it ready.
            host.handler.sendEmptyMessage(0);
        }
    }
}
