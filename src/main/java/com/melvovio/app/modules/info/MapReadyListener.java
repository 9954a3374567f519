/*
 * Sets up the venue map once it is ready: the user's location layer, marker clustering with a size
 * of 180, an info window adapter bound to the host activity and zoom controls. It then centres the
 * camera on a fixed starting point and asks the fragment to show the venue when the venue has
 * coordinates.
 */
package com.melvovio.app.modules.info;

import com.dabpumps.d_events.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapInfoAdapter;
import com.melvovio.app.utils.ViewHelper;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.GoogleMap;

class MapReadyListener implements OnMapReadyCallback {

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
            ClusteringSettings markerOptions = new ClusteringSettings();
            markerOptions.clusterSize(180.0);
            markerOptions.enabled(true);

            MapInfoAdapter mapInfoAdapter = new MapInfoAdapter(fragment.getHostActivity());
            googleMap.setInfoWindowAdapter(mapInfoAdapter);
            googleMap.setClustering(markerOptions);

            googleMap.getUiSettings().setZoomControlsEnabled(true);

            // Center initial map
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.7225468336323, 4.5263671875), 10));

            // Show location
            if (fragment.venue.has("lat") && fragment.venue.has("lon")) {
                // The coordinates are stored as strings; if either fails to parse or showLocation
                // throws, the map area shows an error instead, so a lat of "abc" makes parseDouble
                // throw and leads to the error view.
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
