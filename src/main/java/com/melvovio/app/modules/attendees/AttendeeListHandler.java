/*
 * Runs on the list fragment's message loop and updates that fragment around attendee loading. A
 * message whose what is 1 starts a load and closes the progress dialog. Any other what value is
 * treated as a finished load: it reapplies the search text as a filter, attaches personAdapter,
 * switches the empty-state views, and clears the fragment's titleApplied flag. The handler reads
 * and writes the fragment's fields directly, so the fragment's view must exist when such a message
 * arrives.
 */
package com.melvovio.app.modules.attendees;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

class AttendeeListHandler
        extends Handler {

    final AttendeeListFragment activity;

    AttendeeListHandler(final AttendeeListFragment activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == 1) {
            // sortMode 1 selects reloadAttendeesAsync; every other mode uses loadAttendeesAsync.
            if (1 == activity.sortMode) {
                activity.reloadAttendeesAsync();
            } else {
                activity.loadAttendeesAsync();
            }

            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } else {
            // A non-empty query is applied to the adapter again, so the shown rows match the text
            // still in the search box.
            if (activity.searchMenuHelper != null) {
                SearchView searchView = activity.searchMenuHelper.getSearchView();
                if (searchView != null) {
                    CharSequence query = searchView.getQuery();
                    if (query.length() > 0) {
                        activity.personAdapter.getFilter().filter(query);
                    }
                }
            }

            activity.setListAdapter(activity.personAdapter);

            //no items
            if (activity.personAdapter.getCount() == 0) {
                activity.getView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
                activity.getView().findViewById(R.id.emptyimg).setVisibility(View.GONE);
                if (FeatureFlags.requiresSearch(activity.eventId)) {
                    ((TextView) activity.getView().findViewById(R.id.empty)).setText(LocalizedText.getText("attendees_label_start_typing"));
                    ((TextView) activity.getView().findViewById(R.id.empty)).setTextSize(30.0f);
                } else {
                    ((TextView) activity.getView().findViewById(R.id.empty)).setText(LocalizedText.getText("attendee_label_no_items"));
                }
            } else {
                activity.getView().findViewById(R.id.emptycontainer).setVisibility(View.GONE);
            }

            //Dismiss progressbar
            if (activity.progressDialog != null) activity.progressDialog.dismiss();

            // The no-results dialog appears only for search-required events, only while
            // titleApplied is false, and only when the attendees table is empty.
            if (FeatureFlags.requiresSearch(activity.eventId) && !activity.titleApplied) {
                if (DatabaseHelper.getCount("attendees") == 0) {
                    AlertDialogs.showMessage(activity.getActivity(), false, "", LocalizedText.getText("attendees_label_no_results"));
                }
            }

            // titleApplied is reset here, so it suppresses the no-results check for this one
            // finished load only.
            if (activity.titleApplied) {
                activity.titleApplied = false;
            }
        }
    }

}
