package com.melvovio.app.modules.info;

import com.dabpumps.d_events.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapInfoAdapter;
import com.melvovio.app.utils.ViewHelper;

import mapext.android.maps.extended.api.ExtendedMapHost;
import mapext.android.maps.extended.api.MarkerOptions;
import mapext.android.maps.extended.api.map.GoogleMap;

class MapReadyListener extends ExtendedMapHost.OnExtendedMapReadyCallback {

    final VenueInfoFragment fragment;

    MapReadyListener(VenueInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {

            // Enable location
            googleMap.setMyLocationEnabled(true);

            // Marker Options
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setRotation(180.0);
            markerOptions.setVisible(true);

            MapInfoAdapter mapInfoAdapter = new MapInfoAdapter(fragment.getHostActivity());
            markerOptions.setInfoWindowAdapter(mapInfoAdapter);
            googleMap.addMarker(markerOptions);

            googleMap.getUiSettings().setZoomControlsEnabled(true);

            // Center initial map
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.7225468336323, 4.5263671875), 10));

            // Show location
            if (fragment.venue.has("lat") && fragment.venue.has("lon")) {
                try {
                    LatLng loc = new LatLng(Double.parseDouble(fragment.venue.getString("lat")), Double.parseDouble(fragment.venue.getString("lon")));

                    fragment.showLocation(loc);

                } catch (final Exception ignored) {
                    ViewHelper.showError(R.id.map, fragment.rootView);
                }
            }
        }
    }
}
