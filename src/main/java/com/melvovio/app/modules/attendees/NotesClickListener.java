/*
 * On click, builds an intent naming this attendee as the note owner and opens the notes screen
 * through Navigator, expecting a result under NOTES_REQUEST, then logs a notes event for
 * analytics.
 */
package com.melvovio.app.modules.attendees;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;

class NotesClickListener implements View.OnClickListener {

    final AttendeeDetailFragment owner;

    NotesClickListener(AttendeeDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Type "attendees" plus the attendee id tell the notes screen which record the notes
        // belong to, and the event id travels with them.
        intent.putExtra("type", "attendees");
        intent.putExtra("typeid", owner.attendeeId);
        intent.putExtra("eventid", owner.attendee.getString("eventid"));
        // One title string serves both as the displayTitle extra and as the title argument to
        // openForResult.
        String title = StringUtils.fullName(owner.attendee.getString("firstname"), owner.attendee.getString("name"));
        intent.putExtra("displayTitle", title);
        Navigator.openForResult(owner.getActivity(), intent, Navigator.NOTES_REQUEST, title);
        Tracker.Analytics.track("notes", "attendees", owner.attendeeId);
    }
}
