/*
 * Takes the result of an image load and adds a map marker on the detail fragment at the stored
 * position and title, using the loaded image as its icon. Position and title are captured at
 * construction, so the marker can be placed whenever the loader calls back.
 */
package com.melvovio.app.modules.places;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dabpumps.d_events.R;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.ImageLoader;

class MarkerDrawableCallback implements ImageLoader.DrawableListener {
    final PlaceDetailFragment fragment;
    final LatLng position;
    final String title;

    MarkerDrawableCallback(PlaceDetailFragment fragment, LatLng position, String title) {
        this.fragment = fragment;
        this.position = position;
        this.title = title;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        // A null drawable means no image arrived, so the bundled premium marker bitmap is used
        // instead and a marker is still added.
        if (drawable == null) {
            this.fragment.addMarkerWithIcon(this.position, this.title, ((BitmapDrawable) this.fragment.getResources().getDrawable(R.drawable.marker_premium)).getBitmap());
        } else {
            // The cast requires the loader to deliver a BitmapDrawable; any other Drawable type
            // throws ClassCastException here.
            this.fragment.addMarkerWithIcon(this.position, this.title, ((BitmapDrawable) drawable).getBitmap());
        }
    }
}
