/*
 * On click, opens the Gallery activity with the place's image URLs in the "urls" extra, then logs
 * a "photos" event with the place's id.
 */
package com.melvovio.app.modules.places;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.Tracker;

class OpenGalleryListener implements View.OnClickListener {
  final PlaceDetailFragment fragment;

  OpenGalleryListener(PlaceDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(fragment.getActivity(), Gallery.class);
    intent.putExtra("urls", fragment.imageUrls);
    fragment.startActivity(intent);
    // Logged after the gallery is started, using the id of the place currently shown.
    Tracker.Analytics.trackEvent("photos",
        "place",
        fragment.placeData.getValue("id"));
  }
}
