/*
 * Forwards the option index picked in a list dialog to the place list fragment, which re-sorts its
 * places by that option.
 */
package com.melvovio.app.modules.places;

import com.melvovio.app.views.AlertDialogs;

class ItemClickHandler implements AlertDialogs.ListItemClickListener {
    final PlaceListFragment fragment;

    ItemClickHandler(PlaceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int which, String item) {
        this.fragment.sortBy(which);
    }
}
