/*
 * Click handler that opens the notes screen for the shown exhibitor and logs a notes event with
 * the exhibitor id.
 */
package com.melvovio.app.modules.exhibitor;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

class NotesClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    NotesClickListener(ExhibitorDetailFragment exhibitorDetailFragment) {
        this.fragment = exhibitorDetailFragment;
    }

    @Override
    public void onClick(View v) {
        // Notes are keyed by type exhibitors, the row id and the event id; the name goes in as
        // displayTitle and also as the screen title, which falls back to empty when the row has no
        // name.
        Intent i = new Intent();
        i.putExtra("type", "exhibitors");
        i.putExtra("typeid", fragment.row.getString("id"));
        i.putExtra("eventid", fragment.row.getString("eventid"));
        i.putExtra("displayTitle", fragment.row.getString("name"));
        Navigator.openScreen(fragment.getActivity(), i, Navigator.NOTES, fragment.row.getStringOrDefault("name", ""));

        Tracker.Analytics.track("notes", "exhibitor", fragment.row.getString("id"));
    }
}
