/*
 * Lists the exhibitors of the event id given as an argument, or of the current event, from the
 * local database. They are sorted by order value as a number, then by name ignoring case. Search
 * menu items come from ActionMenuHelper with a SearchTextListener. A tapped exhibitor row opens
 * the exhibitor detail route with its id.
 */
package com.melvovio.app.modules.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.ActionMenuHelper;

import java.util.List;

/** The event's exhibitors (module type 2), searched by the text typed in the action bar; a tap opens the detail. */
public class ExhibitorSearchFragment extends BaseListViewFragment {

    public CharSequence searchText;

    public static class TCListObjectAdapter extends Attendee.TCListObjectAdapter {
        public TCListObjectAdapter(Context context, List items) {
            super(context, items, 1);
        }
    }

    public ListAdapter getAdapter() {
        return getListAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The options-menu flag is set before super so that onCreateOptionsMenu is called for this
        // screen.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment.onCreateView stores this view as rootView, which getListView searches for
        // the list.
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no "eventid" argument the current event's id is used.
        String eventId = getArgs().getString("eventid", Event.getInstance().getEventId());
        // Single quotes in the id are doubled so the value stays inside the SQL literal; the CAST
        // makes "10" sort after "9" and not before "2".
        String query = "SELECT id, name, booth, imageurl FROM exhibitors WHERE eventid == '" + eventId.replace("'", "''") + "'"
                + " ORDER BY CAST(order_value AS INTEGER), name COLLATE NOCASE";
        setListAdapter(new TCListObjectAdapter(getActivity(), ListLoader.load(query, new ListLoader.TCListHelperObject("name", "booth", "imageurl"))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        new ActionMenuHelper(getActivity(), new SearchTextListener(this)).addMenuItems(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object o = l.getItemAtPosition(position);
        // Only Attendee rows open a detail; a tap on any other row does nothing.
        if (o instanceof Attendee) {
            Intent intent = new Intent();
            intent.putExtra("id", ((Attendee) o).getId());
            Navigator.open(getActivity(), intent, Navigator.EXHIBITOR_DETAIL, LocalizedText.getLocalized("exhibitor_title_detail"));
        }
    }
}
