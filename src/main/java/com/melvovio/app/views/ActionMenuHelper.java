/*
 * Adds a collapsible search field to a screen's options menu and routes what is typed into it.
 * When a TextChangedListener is given, it gets every submit and every text change. Otherwise text
 * changes filter the list adapter of the fragment, when that adapter is Filterable. inflate builds
 * the field and the menu item, and the other menu methods only call it. getMenuItem and
 * getSearchView return null until inflate has run.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.localization.LocalizedText;

/**
 * Adds the search action to a screen's options menu and hands what is typed to the screen.
 */
public class ActionMenuHelper {

    public interface TextChangedListener {
        void onTextChanged(CharSequence text, int length);

        void onQueryTextSubmit(String query);
    }

    private final Context context;

    private final TextChangedListener listener;

    private MenuItem menuItem;

    private SearchView searchView;

    private Fragment fragment;

    /** The fragment gets the typed text when it is a TextChangedListener, else its list's own filter does. */
    public ActionMenuHelper(Fragment fragment) {
        // The context is the fragment's activity. The fragment is kept only for the adapter-filter
        // fallback, so that fallback never applies with the other constructor.
        this(fragment.getActivity(), fragment instanceof TextChangedListener ? (TextChangedListener) fragment : null);
        this.fragment = fragment;
    }

    public ActionMenuHelper(Context context, TextChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each call builds a new SearchView and menu item, replacing the references held from any
     * earlier call. The inflater is not used.
     */
    public void inflate(Menu menu, MenuInflater inflater) {
        searchView = new SearchView(context);
        searchView.setQueryHint(LocalizedText.getLocalizedOrDefault("general_placeholder_search", "Search"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (listener != null) listener.onQueryTextSubmit(query);
                // Returning false lets the SearchView carry out its default submit action after
                // the listener runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // With no listener and no Filterable list adapter, typed text is ignored, but the
                // change still counts as handled.
                if (listener != null) listener.onTextChanged(text, text.length());
                else if (fragment instanceof BaseListViewFragment && ((BaseListViewFragment) fragment).getListAdapter() instanceof Filterable)
                    ((Filterable) ((BaseListViewFragment) fragment).getListAdapter()).getFilter().filter(text);
                return true;
            }
        });
        menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, LocalizedText.getLocalizedOrDefault("general_action_search", "Search"));
        menuItem.setIcon(android.R.drawable.ic_menu_search);
        // The item always shows as an icon in the action bar and expands into the search field
        // when tapped.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menuItem.setActionView(searchView);
    }

    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }

    public void createMenu(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }

    public void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }

    public void addMenuItems(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }

    public void addItems(Menu menu, MenuInflater inflater) {
        inflate(menu, inflater);
    }

    /**
     * This is null before inflate has been called.
     */
    public MenuItem getMenuItem() {
        return menuItem;
    }

    public SearchView getSearchView() {
        return searchView;
    }
}
