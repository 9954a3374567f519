/*
 * Sizes the header image to the inner header's measured height, then loads a logo bounded by that
 * height and the measured width. The loaded bitmap goes to VenueImageLoadListener, which scales it
 * and shows it.
 */
package com.melvovio.app.modules.info;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ImageLoader;

import java.util.List;

class HeaderLogoRunnable implements Runnable {

    final VenueHeaderFragment header;
    final List logoUrls;

    HeaderLogoRunnable(VenueHeaderFragment header, List logoUrls) {
        this.header = header;
        this.logoUrls = logoUrls;
    }

    @Override
    public void run() {
        int height = header.rootView.findViewById(R.id.innerheader).getMeasuredHeight();
        int width = header.rootView.findViewById(R.id.innerheader).getMeasuredWidth();

        ImageView backgroundImg = ((ImageView) header.rootView.findViewById(R.id.header_bgimg));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImg.getLayoutParams();
        params.height = height;
        backgroundImg.setLayoutParams(params);

        // Without a venue logo, fall back to the event's big logo
        String logourl = (logoUrls.size() == 0) ? header.event.getString("eventlogobig"): (String) logoUrls.get(0);

        ImageLoader.load(logourl, height, width, new VenueImageLoadListener(this, backgroundImg));
    }
}
