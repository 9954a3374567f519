/*
 * Forwards a dialog list selection to the owning SessionFragment, passing only the index and
 * dropping the item text.
 */
package com.melvovio.app.modules.eventtimeline;

import com.melvovio.app.views.AlertDialogs;

class ItemClickForwarder implements AlertDialogs.ListItemClickListener {

    private final SessionFragment owner;

    ItemClickForwarder(SessionFragment sessionFragment) {
        this.owner = sessionFragment;
    }

    @Override
    public void onItemClick(int index, String item) {
        owner.handleItemClick(index);
    }
}
