/*
 * Loads the venue's image1 attribute into the host's icon view, sized to that view's dimensions at
 * the moment it runs.
 */
package com.melvovio.app.modules.info;

import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ImageLoader;

class IconLoader implements Runnable {
    final VenueInfoFragment host;

    IconLoader(VenueInfoFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        ImageView image = (ImageView) host.rootView.findViewById(R.id.icon);
        // These are read when run, so it belongs after layout; before that Android reports both as
        // zero.
        int height = image.getHeight();
        int width = image.getWidth();
        ImageLoader.load(image, host.venue.getAttribute("image1", false), height, width);
    }
}
