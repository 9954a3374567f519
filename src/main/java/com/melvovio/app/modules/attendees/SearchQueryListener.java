/*
 * Runs an attendee search when the user submits a SearchView query: it stores the text on the list
 * fragment, shows its progress dialog, clears non-meeting rows from the local attendees table, and
 * starts AttendeeSearchTask on a new thread. Passed to that task as its AttendeeSearchListener, it
 * supplies the fragment's event id, context and handler.
 */
package com.melvovio.app.modules.attendees;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.modules.invites.AttendeeSearchListener;
import com.melvovio.app.modules.invites.AttendeeSearchTask;
import com.melvovio.app.utils.database.DatabaseHelper;

class SearchQueryListener implements SearchView.OnQueryTextListener, AttendeeSearchListener {

    final AttendeeListFragment owner;

    SearchQueryListener(AttendeeListFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        owner.lastSearchText = query;
        owner.progressDialog.show();
        // Removes rows whose meetingAttendee is 0 or NULL, so only meeting attendees remain before
        // the search thread starts.
        DatabaseHelper
                .getDatabase()
                .delete(
                        "attendees",
                        "meetingAttendee =? OR meetingAttendee IS NULL",
                        new String[]{"0"}
                );
        Thread thread = new Thread(
                new AttendeeSearchTask(this, query)
        );
        thread.start();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public String getEventId() {
        return owner.eventId;
    }

    @Override
    public Context getContext() {
        return owner.getContext();
    }

    @Override
    public Handler getHandler() {
        return owner.handler;
    }
}
