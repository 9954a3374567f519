package com.melvovio.app;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A screen whose layout holds a list ({@code android.R.id.list}): its adapter and item clicks. */
public class BaseListViewFragment extends BaseFragment {

    private ListAdapter listAdapter;

    /**
     * Looked up on every call, not cached; null until the content view exists.
     */
    public ListView getListView() {
        View view = getContentView();
        return view == null ? null : (ListView) view.findViewById(android.R.id.list);
    }

    /**
     * The adapter is kept even when no list is found yet, so getListAdapter still returns it; the
     * click listener is only attached to a list that exists.
     */
    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        ListView list = getListView();
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Goes through onItemClick so a subclass can override either that step or
                    // onListItemClick.
                    BaseListViewFragment.this.onItemClick((ListView) parent, view, position, id);
                }
            });
        }
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    /** A tap on a list row; by default {@link #onListItemClick}. */
    public void onItemClick(ListView list, View view, int position, long id) {
        onListItemClick(list, view, position, id);
    }

    public void onListItemClick(ListView list, View view, int position, long id) {
    }

    /** Loads the list's content anew; true when the screen did. */
    public boolean reloadConversations() {
        return false;
    }

    public void showLoading() {
        progressDialog.show();
    }

    /**
     * Calls BaseFragment's menu handling directly, even when a subclass overrides
     * onOptionsItemSelected.
     */
    public boolean handleOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
