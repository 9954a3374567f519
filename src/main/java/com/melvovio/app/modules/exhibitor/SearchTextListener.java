/*
 * Reacts to text typed in the exhibitor search field by running the list adapter's filter on it
 * and keeping the text on the fragment; submitting the query does nothing.
 */
package com.melvovio.app.modules.exhibitor;

import com.melvovio.app.views.ActionMenuHelper;

class SearchTextListener implements ActionMenuHelper.TextChangedListener {
    final ExhibitorSearchFragment fragment;

    SearchTextListener(ExhibitorSearchFragment exhibitorSearchFragment) {
        this.fragment = exhibitorSearchFragment;
    }

    @Override
    public void onTextChanged(CharSequence text, int numResults) {
        // Before the adapter exists no filtering happens, but the text is still saved below.
        if (fragment.getAdapter() != null) {
            ((ExhibitorSearchFragment.TCListObjectAdapter) fragment.getAdapter()).getFilter().filter(text);
        }

        fragment.searchText = text;
    }

    @Override
    public void onQueryTextSubmit(String query) {}
}
