/*
 * Handles the yes of the open-with-maps confirm dialog. It reaches the place detail fragment
 * through the MapClickListener that opened the dialog, closes the dialog, and opens a directions
 * URL for the place's coordinates. It then logs a directions event under the place's id.
 */
package com.melvovio.app.modules.places;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.views.ConfirmDialog;

/** "Open with maps?" answered yes: the maps app shows the directions to the place. */
class OpenMapsDialogListener implements ConfirmDialog.IPositiveButtonClickListener {
    final MapClickListener listener;

    OpenMapsDialogListener(MapClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPositiveClick(View view, ConfirmDialog confirmDialog) {
        PlaceDetailFragment fragment = listener.fragment;
        confirmDialog.dismiss();
        // The destination is "lat,lng" taken from the place's values, for example "45.4,9.2".
        AddressUtils.openInBrowser(fragment.getActivity(), "https://www.google.com/maps/dir/?api=1&destination="
                + fragment.placeData.getValue("lat") + "," + fragment.placeData.getValue("lng"));
        Tracker.Analytics.trackEvent("directions", "place", fragment.placeData.getValue("id"));
    }
}
