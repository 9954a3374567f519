/*
 * Builds a marker's info content as a vertical stack of text views made from the marker's title
 * and snippet.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

/** The info window of the app's map markers: the marker's title and, below it, its snippet. */
public class MapInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public MapInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, which then asks getInfoContents for
        // what goes inside it.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        view.addView(title);
        // An empty or missing snippet adds no second line, so the window holds the title alone.
        if (!StringUtils.isEmpty(marker.getSnippet())) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            view.addView(snippet);
        }
        return view;
    }
}
