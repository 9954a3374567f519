/*
 * Runnable that simulates a tap on the list's first row by passing its first child view, position
 * 0 and the adapter's id for position 0.
 */
package com.melvovio.app.modules.groupitems;

class FirstItemClicker implements Runnable {
    final GroupListFragment fragment;

    FirstItemClicker(GroupListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getListView().performItemClick(fragment.getListView().getChildAt(0), 0, fragment.getListView().getAdapter().getItemId(0));
    }
}
