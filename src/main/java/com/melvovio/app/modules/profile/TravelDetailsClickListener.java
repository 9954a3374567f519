/*
 * Opens the travel details page from the profile screen, with an empty intent and its localized
 * title.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

class TravelDetailsClickListener implements View.OnClickListener {
    final ProfileFragment owner;

    TravelDetailsClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // getActivity returns null while the fragment is detached, and openPage receives that
        // value as it is.
        Navigator.openPage(
                owner.getActivity(),
                new Intent(),
                Navigator.TRAVEL_DETAILS_PAGE,
                LocalizedText.getLocalized("traveldetails_title_traveldetails")
        );
    }
}
