/*
 * Filters the event list adapter by the search text as it is typed, clearing the background image
 * first; submitting a query does nothing.
 */
package com.melvovio.app.modules.eventlist;

import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.views.ActionMenuHelper;

class SearchTextWatcher implements ActionMenuHelper.TextChangedListener {
	
	final EventListFragment owner;
	
	SearchTextWatcher(EventListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onTextChanged(CharSequence text, int length) {
		// Text typed before the adapter exists is ignored, not queued.
		if (owner.adapter != null) {
			((ImageView) owner.rootView.findViewById(R.id.bg)).setImageResource(0);
			final String searchText = text.toString();
			owner.adapter.getFilter().filter(searchText);
		}
	}

	@Override
	public void onQueryTextSubmit(String query) {}

}
