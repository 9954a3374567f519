/*
 * Collects a venue's image URLs into one comma-separated string and opens the Gallery screen with
 * it when the view is clicked. Fields image1 to image5 of the fragment's venue come first, then
 * the values of image metavalues rows whose parent is that venue.
 */
package com.melvovio.app.modules.info;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;

class GalleryClickListener implements View.OnClickListener {

    /**
     * Read on each click, so the venue current at click time is used.
     */
    final VenueInfoFragment fragment;

    GalleryClickListener(VenueInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(fragment.getHostActivity(), Gallery.class);
        // image1 starts the string with no leading comma, and each later URL is prefixed with one.
        // For example, image1 "a", image3 "b" and one meta row "c" give "a,b,c".
        String imgs = fragment.venue.getString("image1");

        if (fragment.venue.has("image2")) imgs += "," + fragment.venue.getString("image2");
        if (fragment.venue.has("image3")) imgs += "," + fragment.venue.getString("image3");
        if (fragment.venue.has("image4")) imgs += "," + fragment.venue.getString("image4");
        if (fragment.venue.has("image5")) imgs += "," + fragment.venue.getString("image5");

        // Quotes in the id are doubled so it stays inside the SQL string literal
        for (final DbRow meta : DatabaseHelper.rawQueryList("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'venue' AND parentId == '" + String.valueOf(fragment.venue.getString("id")).replace("'", "''") + "'")) {
            // Meta rows follow the fixed fields, in the order the query returns them.
            imgs += "," + meta.getString("value");
        }

        // All URLs travel in this single "urls" extra.
        intent.putExtra("urls", imgs);
        fragment.launchActivity(intent);
    }
}
