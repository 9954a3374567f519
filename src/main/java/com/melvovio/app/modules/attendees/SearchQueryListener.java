package com.melvovio.app.modules.attendees;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.database.DatabaseHelper;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final AttendeeListFragment owner;

    SearchQueryListener(AttendeeListFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        owner.lastSearchText = query;
        owner.progressDialog.show();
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
}
