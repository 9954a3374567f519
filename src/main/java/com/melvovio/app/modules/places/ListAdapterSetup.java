package com.melvovio.app.modules.places;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;

class ListAdapterSetup implements Runnable {
    final PlacesListFragment.LoadList loadList;

    ListAdapterSetup(PlacesListFragment.LoadList loadList) {
        this.loadList = loadList;
    }

    @Override
    public void run() {
        this.loadList.outer.adapter = new Attendee.TCListObjectAdapter(this.loadList.outer.b(), this.loadList.outer.places, R.drawable.icon_place, false);
        this.loadList.outer.adapter.setCellLayout(R.layout.cell_tcobject_two_lines);
        this.loadList.outer.setListAdapter(this.loadList.outer.adapter);
        this.loadList.loaded = true;
    }
}
