/*
 * Runnable that styles the fragment's list divider. Its colour comes from the localized
 * "cellSeparator" value, and its height is one density-independent pixel converted to screen
 * pixels.
 */
package com.melvovio.app.modules.places;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.localization.LocalizedText;

class ListDividerSetup implements Runnable {
    final PlaceListFragment.LoadList loadList;

    ListDividerSetup(PlaceListFragment.LoadList loadList) {
        this.loadList = loadList;
    }

    @Override
    public void run() {
        ListView placeList = (ListView) this.loadList.outer.rootView.findViewById(android.R.id.list);
        placeList.setDivider(new ColorDrawable(LocalizedText.getInt("cellSeparator")));
        // The dp conversion needs the activity. If the fragment is detached, only the colour is
        // applied and the height is not set here.
        if (this.loadList.outer.getActivity() != null) {
            placeList.setDividerHeight(DensityUtils.dpToPx(1.0f, this.loadList.outer.getActivity()));
        }
    }
}
