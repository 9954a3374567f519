package com.melvovio.app.modules.places;

import com.melvovio.app.views.AlertDialogs;

class ItemClickHandler implements AlertDialogs.ListItemClickListener {
    final PlacesListFragment fragment;

    ItemClickHandler(PlacesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int which, String item) {
        PlacesListFragment.access$2100(this.fragment, which);
    }
}
