package com.melvovio.app.modules.places;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;

import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapInfoAdapter;

class MapReadyCallback
    extends skjfnskeroirteq.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.sviapqwqwpteorp_2.OnExtendedMapReadyCallback {
  final PlacesMapFragment fragment;

  MapReadyCallback(PlacesMapFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void begkelgelgbkewg(skjfnskeroirteq.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.skjfnskeroirteq_2 googleMap) {
    if (googleMap != null) {
      fragment.map = googleMap;

      String[] permissions = new String[]{
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
      };

      if (androidx.core.content.begkelgelgbkewg_2.ergbrbfbfbbbbfb(fragment.getActivity(), permissions[0]) == PERMISSION_GRANTED
          || androidx.core.content.begkelgelgbkewg_2.ergbrbfbfbbbbfb(fragment.getActivity(), permissions[1]) == PERMISSION_GRANTED) {
        googleMap.begkelgelgbkewg(true);
      }

      skjfnskeroirteq.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg_2 options =
          new skjfnskeroirteq.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg_2();
      options.wergeegkjgrgern(180.0);
      options.a(true);
      options.begkelgelgbkewg(new MapInfoAdapter(fragment.getActivity()));

      googleMap.begkelgelgbkewg(options);

      googleMap.a().a(true);
      googleMap.wergergesddfbwq(
          com.google.android.gms.maps.ergbrbfbfbbbbfb_2.begkelgelgbkewg(new LatLng(50.7225468336323d, 4.5263671875d), 7f));

      googleMap.begkelgelgbkewg(fragment);

      fragment.loadTask = fragment.new LoadMap();
      fragment.loadTask.execute();
    }
  }
}
