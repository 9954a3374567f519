/*
 * Sets up the places map once it is ready. It stores the map on the fragment, turns on the
 * my-location layer when a location permission is held, and configures clustering, info windows,
 * zoom controls, the starting camera and info-window clicks. Only then does it start the
 * fragment's LoadMap task, so that task finds fragment.map already set. A null map leaves
 * everything untouched and loads nothing.
 */
package com.melvovio.app.modules.places;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;

import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapInfoAdapter;

class MapReadyCallback
    implements com.androidmapsextensions.OnMapReadyCallback {
  final PlacesMapFragment fragment;

  MapReadyCallback(PlacesMapFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onMapReady(com.androidmapsextensions.GoogleMap googleMap) {
    if (googleMap != null) {
      fragment.map = googleMap;

      String[] permissions = new String[]{
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
      };

      // Either coarse or fine location permission is enough to show the user's position.
      if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), permissions[0]) == PERMISSION_GRANTED
          || androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), permissions[1]) == PERMISSION_GRANTED) {
        googleMap.setMyLocationEnabled(true);
      }

      com.androidmapsextensions.ClusteringSettings options =
          new com.androidmapsextensions.ClusteringSettings();
      // Markers are clustered, with a cluster size of 180.
      options.clusterSize(180.0);
      options.enabled(true);
      googleMap.setInfoWindowAdapter(new MapInfoAdapter(fragment.getActivity()));

      googleMap.setClustering(options);

      googleMap.getUiSettings().setZoomControlsEnabled(true);
      // The camera opens at a fixed point at zoom level 7.
      googleMap.moveCamera(
          com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(50.7225468336323d, 4.5263671875d), 7f));

      googleMap.setOnInfoWindowClickListener(fragment);

      // LoadMap is an inner class of the fragment, so it is created through the fragment instance.
      fragment.loadTask = fragment.new LoadMap();
      fragment.loadTask.execute();
    }
  }
}
