/*
 * Runs as a Runnable that asks the fragment's map fragment for its map, then acts as the callback
 * that receives that map and moves the camera to the stored position.
 */
package com.melvovio.app.modules.places;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

/** Centres the place's map on the place once the map is there. */
class CameraMoveTask implements Runnable, OnMapReadyCallback {
    final PlaceDetailFragment fragment;
    final LatLng position;

    CameraMoveTask(PlaceDetailFragment fragment, LatLng position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        // mapFragment must exist when this runs.
        fragment.mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Zoom 15 is applied with no animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }
}
