/*
 * Hides the soft keyboard whenever the list's scroll state changes. It reaches the host activity
 * through the owner of the given LoadList, and it ignores scroll position updates.
 */
package com.melvovio.app.modules.eventlist;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {

	final EventListFragment.LoadList loadList;

	ListScrollListener(EventListFragment.LoadList loadEvents) {
		this.loadList = loadEvents;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hide Keyboard
		if (loadList.owner.getHostActivity().getWindow()
				.getCurrentFocus() != null) {

			final InputMethodManager imm = (InputMethodManager) loadList.owner
					.getHostActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loadList.owner.getHostActivity()
					.getWindow().getCurrentFocus().getWindowToken(), 0);
		}
	}

}
