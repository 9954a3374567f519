/*
 * Click listener on the place detail screen that asks, with an empty title and localized yes/no
 * buttons, whether to open the place in a maps app. The answer goes to an OpenMapsDialogListener,
 * which holds this listener and reaches the fragment through it.
 */
package com.melvovio.app.modules.places;

import android.view.View;

import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

class MapClickListener implements View.OnClickListener {
    final PlaceDetailFragment fragment;

    MapClickListener(PlaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        OpenMapsDialogListener listener = new OpenMapsDialogListener(this);
        AlertDialogs.showDialog(this.fragment.getActivity(), false, "", LocalizedText.getLocalized("place_alert_message_open_with_maps"), LocalizedText.getLocalized("general_alert_button_yes"), LocalizedText.getLocalized("general_alert_button_no"), listener, null);
    }
}
