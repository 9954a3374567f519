/*
 * Shows the strings of the "null" argument as a multiple-choice list, with those also found in the
 * checked-items argument checked at start. The Done action collects the checked strings in list
 * order. It sets them as the host activity's result with RESULT_OK and closes the screen through
 * Navigator.
 */
package com.melvovio.app.modules.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;

/** Picks some of the items (extra "null") to filter by; "done" gives the checked ones back (EXTRA_CHECKED_ITEMS). */
public class FilterFragment extends BaseListViewFragment {

    public static final String EXTRA_CHECKED_ITEMS = "checkeditems";

    /**
     * Menu item id of the Done action, matched in onOptionsItemSelected.
     */
    private static final int DONE_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<String> items = getArgs().getStringArrayList("null");
        ArrayList<String> checked = getArgs().getStringArrayList(EXTRA_CHECKED_ITEMS);
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items));
        // Multiple choice mode is what lets setItemChecked and isItemChecked keep several rows
        // checked at once.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows are matched by string equality, so every row equal to a checked string is checked;
        // with no checked list the loop does not run.
        for (int i = 0; checked != null && i < items.size(); i++) getListView().setItemChecked(i, checked.contains(items.get(i)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, DONE_ID, Menu.NONE, LocalizedText.getLocalized("general_action_done")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After done() the call still falls through to super, so the method returns super's value
        // for Done too.
        if (item.getItemId() == DONE_ID) done();
        return super.onOptionsItemSelected(item);
    }

    public void done() {
        ArrayList<String> checked = new ArrayList<String>();
        ListView list = getListView();
        // The result follows the list's order, e.g. items [A, B, C] with C and A checked give [A,
        // C].
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) checked.add((String) list.getItemAtPosition(i));
        }
        // setResult sets the result on the host activity, so it reaches whoever opened that
        // activity for a result.
        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_CHECKED_ITEMS, checked));
        Navigator.close(this);
    }
}
