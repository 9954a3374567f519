/*
 * Shows one page per image URL in a ViewPager. Each page is created in instantiateItem as a new
 * ImageView, whose image loads in the background. That view is added to the container and returned
 * as the page's key, so destroyItem later removes the same view. The constructor rebuilds the dots
 * layout, and getCount reads the list the adapter was given.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** Pages of images (by url) for a ViewPager; the dots layout gets one dot per image. */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> images;
    private final ImageView.ScaleType scaleType;

    public ImagePagerAdapter(Context context, List<String> images, LinearLayout dots, ImageView.ScaleType scaleType) {
        this.context = context;
        this.images = images;
        this.scaleType = scaleType;
        if (dots != null) {
            dots.removeAllViews();
            // Dots appear only when there is more than one image: one image gives no dots, three
            // images give three grey 6dp squares.
            for (int i = 0; i < images.size() && images.size() > 1; i++) {
                View dot = new View(context);
                dot.setLayoutParams(new LinearLayout.LayoutParams(ViewHelper.dpToPx(6), ViewHelper.dpToPx(6)));
                dot.setBackgroundColor(0xFFBDBDBD);
                dots.addView(dot);
            }
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(scaleType);
        ImageLoader.load(images.get(position), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
