/*
 * Click handler on an exhibitor detail screen that saves the exhibitor's name, phone, email and
 * address as a device contact, then logs an addcontact event with the exhibitor id; email and
 * address become empty strings when the row lacks them.
 */
package com.melvovio.app.modules.exhibitor;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class AddContactClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    AddContactClickListener(ExhibitorDetailFragment exhibitorDetailFragment) {
        this.fragment = exhibitorDetailFragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.addContact(fragment.getActivity(), fragment.row.getString("name"), fragment.row.getString("tel"), fragment.row.getStringOrDefault("email", ""), fragment.row.getStringOrDefault("address", ""));

        Tracker.Analytics.track("addcontact", "exhibitor", fragment.row.getString("id"));
    }
}
