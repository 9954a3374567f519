/*
 * Once the map is ready, adds one marker at the given coordinates, titled with the venue's name
 * and with its address as snippet, then moves the camera there.
 */
package com.melvovio.app.modules.info;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

/** Marks the venue on the map and centres the map on it. */
class VenueLocationListener implements OnMapReadyCallback {

    final VenueInfoFragment fragment;
    final LatLng location;

    VenueLocationListener(VenueInfoFragment fragment, LatLng location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(location).title(fragment.venue.getString("name")).snippet(fragment.venue.getString("address")));
        // moveCamera jumps without animation; 15 is a zoom level on the Maps scale, where larger
        // numbers show a smaller area.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }
}
