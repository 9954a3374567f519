/*
 * Lists places from the local database as rows and opens a place's detail on tap. Which places are
 * shown depends on two fields set by newInstance. With no group names, it shows the places under a
 * parent, or those of the current event when there is no parent. With group names, it shows the
 * places in any group whose name is listed. LoadList runs its query on the calling thread,
 * rebuilds places and then sets up the adapter and the dividers. It runs again on activity
 * creation, on a new group filter and on each sort choice.
 */
package com.melvovio.app.modules.places;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

/** The places list tab: the places under a parent, or those of the chosen groups (the filter), by title; a tap opens the detail. */
public class PlaceListFragment extends BaseListViewFragment {

    View rootView;
    String parentId;
    ArrayList<String> groupNames;
    /**
     * Replaced by a new list on every load rather than cleared.
     */
    List<Object> places = new ArrayList<Object>();
    Attendee.TCListObjectAdapter adapter;

    public static PlaceListFragment newInstance(String parentId, ArrayList<String> groupNames) {
        PlaceListFragment fragment = new PlaceListFragment();
        fragment.parentId = parentId;
        fragment.groupNames = groupNames;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new LoadList().run();
    }

    public void setGroupNames(ArrayList<String> groupNames) {
        this.groupNames = groupNames;
        // Before the view exists, the new filter is only stored, and onActivityCreated then loads
        // the list with it.
        if (rootView != null) new LoadList().run();
    }

    /** A sort option of the list's sort dialog: 0 by title, else as the rows come (sort order). */
    void sortBy(int which) {
        // Adding 0 makes SQLite compare sortorder as a number, so "10" sorts after "9"; option 0
        // sorts by title, ignoring case.
        new LoadList(which == 0 ? "title COLLATE NOCASE" : "sortorder + 0").run();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object o = l.getItemAtPosition(position);
        // Only Attendee items open a detail; any other item is ignored.
        if (o instanceof Attendee) {
            Intent intent = new Intent();
            intent.putExtra("id", ((Attendee) o).getId());
            Navigator.navigate(getActivity(), intent, Navigator.PLACE_DETAIL, LocalizedText.getLocalized("place_title_detail"));
        }
    }

    /** Reads the places and shows them (ListAdapterSetup, ListDividerSetup). */
    class LoadList implements Runnable {
        final PlaceListFragment outer = PlaceListFragment.this;
        final String order;
        boolean loaded;

        LoadList() {
            this("title COLLATE NOCASE");
        }

        LoadList(String order) {
            this.order = order;
        }

        @Override
        public void run() {
            List<DbRow> rows;
            if (groupNames == null) {
                rows = parentId == null
                        ? DatabaseHelper.queryRaw("SELECT * FROM places WHERE eventid == ? ORDER BY " + order, new String[]{Event.getInstance().getId()})
                        : DatabaseHelper.queryRaw("SELECT * FROM places WHERE parentId == ? ORDER BY " + order, new String[]{parentId});
            } else {
                StringBuilder marks = new StringBuilder();
                // One placeholder per group name, so three names give "?,?,?", bound in order to
                // the array of names below.
                for (String groupName : groupNames) marks.append(marks.length() == 0 ? "?" : ",?");
                rows = DatabaseHelper.queryRaw("SELECT * FROM places WHERE id IN (SELECT itemid FROM groupitems WHERE groupid IN (SELECT id FROM groups WHERE name IN (" + marks + "))) ORDER BY " + order,
                        groupNames.toArray(new String[0]));
            }
            places = new ArrayList<Object>();
            // Each row becomes an Attendee built from its id, title, addr and imageurl columns;
            // onListItemClick reads the id back from it.
            for (DbRow row : rows) places.add(new Attendee(row, "id", "title", "addr", null, "imageurl"));
            // The adapter is set up before the dividers; both work from the list this runnable has
            // just built.
            new ListAdapterSetup(this).run();
            new ListDividerSetup(this).run();
        }
    }
}
