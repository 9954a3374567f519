/*
 * Click handler that opens the categories screen for the shown exhibitor, titled with a localized
 * label, and logs a showcategories event with the exhibitor id.
 */
package com.melvovio.app.modules.exhibitor;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;

class CategoriesClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    CategoriesClickListener(ExhibitorDetailFragment exhibitorDetailFragment) {
        this.fragment = exhibitorDetailFragment;
    }

    @Override
    public void onClick(View v) {
        // The extras tell the categories screen which record to list for: type exhibitor plus the
        // row's id and event id, each falling back to an empty string when missing.
        Intent i = new Intent();
        i.putExtra("type", "exhibitor");
        i.putExtra("typeid", fragment.row.getStringOrDefault("id", ""));
        i.putExtra("eventid", fragment.row.getStringOrDefault("eventid", ""));
        Navigator.openScreen(fragment.getActivity(), i, Navigator.CATEGORIES, LocalizedText.getLocalized("exhibitor_action_categories"));

        Tracker.Analytics.track("showcategories", "exhibitor", fragment.row.getString("id"));
    }
}
