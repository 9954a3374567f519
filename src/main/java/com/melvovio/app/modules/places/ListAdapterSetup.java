/*
 * Runnable that builds the places list adapter from the fragment's current places, using the place
 * icon and a two-line cell layout. It then attaches the adapter to the list and marks the load as
 * finished.
 */
package com.melvovio.app.modules.places;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.Attendee;

class ListAdapterSetup implements Runnable {
    final PlaceListFragment.LoadList loadList;

    ListAdapterSetup(PlaceListFragment.LoadList loadList) {
        this.loadList = loadList;
    }

    @Override
    public void run() {
        this.loadList.outer.adapter = new Attendee.TCListObjectAdapter(this.loadList.outer.getActivity(), this.loadList.outer.places, R.drawable.icon_place, false);
        this.loadList.outer.adapter.setCellLayout(R.layout.cell_tcobject_two_lines);
        this.loadList.outer.setListAdapter(this.loadList.outer.adapter);
        // Set last, so loaded becomes true only once the adapter is attached.
        this.loadList.loaded = true;
    }
}
