/*
 * A one-shot map callback that adds a single marker with the given position, title and bitmap
 * icon. It is handed to getMapAsync, which calls onMapReady on the main thread once the map
 * exists.
 */
package com.melvovio.app.modules.places;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

class MarkerAddTask implements OnMapReadyCallback {
    final PlaceDetailFragment fragment;
    final LatLng position;
    final String title;
    final Bitmap icon;

    MarkerAddTask(PlaceDetailFragment fragment, LatLng position, String title, Bitmap icon) {
        this.fragment = fragment;
        this.position = position;
        this.title = title;
        this.icon = icon;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Each call adds a new marker, so running this twice leaves two markers at the same spot.
        map.addMarker(new MarkerOptions().position(position).title(title).icon(BitmapDescriptorFactory.fromBitmap(icon)));
    }
}
