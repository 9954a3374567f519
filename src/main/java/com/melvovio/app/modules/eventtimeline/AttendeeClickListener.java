/*
 * Handles a click on a session's attendee area: when exactly one attendee row is held, it opens
 * that attendee's detail screen, and otherwise it opens the attendee list for the session. Both
 * paths go through Navigator with the same localized title.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.List;

class AttendeeClickListener implements View.OnClickListener {

    private final SessionDetailFragment owner;
    private final List attendeeRows;

    AttendeeClickListener(SessionDetailFragment sessionDetailFragment, List<DbRow> attendeeRows) {
        this.owner = sessionDetailFragment;
        this.attendeeRows = attendeeRows;
    }

    @Override
    public void onClick(View v) {
        // Only a size of one is special-cased, so an empty list also falls through to the list
        // screen. That one row's "id" column becomes the "id" extra.
        if (attendeeRows.size() == 1) {
            Intent i = new Intent();
            String speakerid = ((DbRow)attendeeRows.get(0)).getString("id");
            i.putExtra("id", speakerid);

            Navigator.open(owner.getActivity(), i, Navigator.ATTENDEE_DETAIL,
                    LocalizedText.getLocalized("attendee_title_detail"));
        } else {
            // List them all
            Intent i = new Intent();
            i.putExtra("sessionid", owner.sessionId);
            i.putExtra("eventid", owner.sessionRow.getString("eventid"));
            Navigator.open(owner.getActivity(), i, Navigator.ATTENDEES_LIST,
                    LocalizedText.getLocalized("attendee_title_detail"));
        }
    }
}
