/*
 * Passes each item picked in an AlertDialogs list to SettingsFragment.onListItemSelected, keeping
 * the index and title exactly as the dialog reported them.
 */
package com.melvovio.app.modules.settings;

import com.melvovio.app.views.AlertDialogs;

class ListItemForwarder
        implements AlertDialogs.ListItemClickListener {

    final SettingsFragment owner;

    ListItemForwarder(final SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public void onItemClick(final int index, final String itemTitle) {
        owner.onListItemSelected(index, itemTitle);
    }

}
