/*
 * Shows the exhibitors of one event as a pickable list and returns the chosen exhibitor's id to
 * the caller. The event comes from the "eventid" argument, read in onActivityCreated before the
 * query runs. Tapping an Attendee row ends the screen with RESULT_OK and the id. The inflated root
 * view is kept across view recreation, and when it is reused viewReused stops the list from being
 * queried again.
 */
package com.melvovio.app.modules.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.views.ActionMenuHelper;

import java.util.ArrayList;

public class ExhibitorListFragment extends BaseListViewFragment {
    private View rootView;
    private boolean viewReused;

    private String eventId;

    /**
     * Puts the id under "id" in a result intent, sets RESULT_OK, then closes the screen through
     * Navigator.
     */
    private void finishWithId(String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        Intent intent = new Intent();
        intent.putExtras(b);

        setResult(Activity.RESULT_OK, intent);
        Navigator.close(this);
    }


    private void loadExhibitors() {
        // Quotes are doubled so the event id cannot break out of the SQL literal
        String safeEventId = eventId == null ? null : eventId.replace("'", "''");
        // For example, an event id O'X is written into the SQL as 'O''X'.
        String query = "SELECT id, name, booth, imageurl, order_value FROM exhibitors" +
                " WHERE exhibitors.eventid == '" + safeEventId + "'" +
                " AND x1 != 0 AND y1 != 0 AND mapid != '0'" +
                " GROUP BY exhibitors.id ORDER BY name";
        ArrayList<Object> results = ListLoader.load(query, new ListLoader.TCListHelperObject("name", "booth", "imageurl"));
        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(getActivity(), results, 1);
        setListAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        new ActionMenuHelper(this).addMenuItems(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // OnClick
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object o = l.getItemAtPosition(position);

        // Only Attendee items close the screen, but super.onListItemClick runs in every case.
        if (o instanceof Attendee) {

            finishWithId(((Attendee) o).getId());
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turning on the options menu is what makes onCreateOptionsMenu run, where
        // ActionMenuHelper adds its items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments bundle is used without a null check. If "eventid" is missing, the id is
        // null.
        eventId = getArguments().getString("eventid");

        // When the view was reused, the adapter set earlier is kept and no new query runs.
        if (!viewReused) {
            loadExhibitors();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            viewReused = true;
        }

        return rootView;
    }
}
