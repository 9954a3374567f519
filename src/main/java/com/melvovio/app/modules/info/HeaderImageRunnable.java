/*
 * Sizes the header background image to the inner header's measured height, then loads the event
 * cover photo into it.
 */
package com.melvovio.app.modules.info;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ImageLoader;

class HeaderImageRunnable implements Runnable {

    final VenueHeaderFragment header;

    HeaderImageRunnable(VenueHeaderFragment header) {
        this.header = header;        
    }

    @Override
    public void run() {
        // Measured sizes stay zero until layout has run, so this only gives a real height once the
        // header has been measured.
        int height = header.rootView.findViewById(R.id.innerheader).getMeasuredHeight();
        int width = header.rootView.findViewById(R.id.innerheader).getMeasuredWidth();

        ImageView backgroundImg = ((ImageView) header.rootView.findViewById(R.id.header_bgimg));
        // The cast requires the image's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImg.getLayoutParams();
        params.height = height;
        backgroundImg.setLayoutParams(params);

        // Loads a background image into the header
        ImageLoader.load(backgroundImg, header.event.getString("eventcoverphoto"));
    }
}
