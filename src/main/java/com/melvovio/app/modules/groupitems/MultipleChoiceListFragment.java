/*
 * Lets the user pick categories to filter a list by: the child groups of the {@code typeid}
 * argument, each with a check box. onActivityCreated loads the groups with SQL and reads the
 * earlier choice from the {@code multiplechoice} preferences, then hands both to a ListCheckboxes
 * adapter with a GroupCheckboxListener. The options menu adds one "done" item. Tapping it opens
 * the screen named by {@code callerClazz} again, for the same {@code eventid}, and finishes this
 * one, so the chooser does not stay on the back stack.
 */
package com.melvovio.app.modules.groupitems;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.LeadTracker;
import com.melvovio.app.utils.ListCheckboxes;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses categories to filter a list by: the groups under {@code typeid} with a check box each. The
 * choice is kept in the {@code multiplechoice} preferences ({@code selecteditems}); "done" shows the
 * calling list ({@code callerClazz}) again, filtered.
 */
public class MultipleChoiceListFragment extends BaseListViewFragment {

    /**
     * The menu item id that onOptionsItemSelected looks for; it only has to be unique within this
     * menu.
     */
    private final int doneMenuId = 1;
    /**
     * Set in onActivityCreated, so it is null before that runs.
     */
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu call, and the "done" item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = getActivity().getSharedPreferences("multiplechoice", 0);
        // Ids get a "group:" prefix (group 12 becomes "group:12"), which is the form compared
        // against the saved selection. Adding 0 to order_value makes it sort as a number,
        // descending; ties sort by name, ignoring case. The escaped typeid defaults to "0".
        String sql = "SELECT 'group:' || id AS id, name AS text FROM groups WHERE parentid == "
                + DatabaseUtils.sqlEscapeString(getArguments().getString("typeid", "0")) + " ORDER BY order_value +0 DESC, name COLLATE NOCASE";
        ArrayList items = ListLoader.load(sql, new ListLoader.TCListHelperObject("text", null, null, null, null, true, null), false);
        // The saved selection is comma-separated; with nothing saved, split("") gives a single
        // empty string, which matches no "group:" id.
        ArrayList<String> selected = new ArrayList<String>(Arrays.asList(prefs.getString("selecteditems", "").split(",")));
        setListAdapter(new ListCheckboxes(getContext(), items, selected, new GroupCheckboxListener(this, items)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem done = menu.add(Menu.NONE, doneMenuId, Menu.NONE, LocalizedText.getLocalized("general_action_done"));
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == doneMenuId) {
            Intent intent = new Intent();
            intent.putExtra("eventid", getArguments().getString("eventid"));
            // Both extras go to the calling screen as it is opened again.
            intent.putExtra("doNotRemoveSelection", true);
            Navigator.open(getActivity(), intent, getArguments().getString("callerClazz"), LeadTracker.getCurrentTitle(getActivity()));
            // Finishing drops the chooser, so back does not return to it.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
