/*
 * Full-screen image viewer: onCreate parses the extras, builds a pager in code and backs it with
 * an adapter that makes one ImageView per url and loads the image into it. Titles come from the
 * messages array by page index, both for the first page and on every page change. Up navigation
 * closes the activity.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Shows images full screen, one per page. Extras: "urls" (comma separated), "messages" (";;"
 * separated, one per image, shown as title), "index" (the first page), "showClose".
 */
public class Gallery extends AppCompatActivity {

    private final ArrayList<String> urls = new ArrayList<String>();

    private String[] messages = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blank entries are dropped after trimming, so "a.jpg, ,b.jpg" gives two pages; page
        // indexes count only non-blank urls, while messages keep their own positions.
        for (String url : getIntent().getStringExtra("urls") == null ? new String[0] : getIntent().getStringExtra("urls").split(",")) {
            if (url.trim().length() > 0) urls.add(url.trim());
        }
        // Without the extra the array stays empty, and every page's title becomes "".
        if (getIntent().getStringExtra("messages") != null) messages = getIntent().getStringExtra("messages").split(";;");
        ViewPager pager = new ViewPager(this);
        // The pager is made in code and gets a generated id, because views without an id are
        // skipped when state is saved and restored.
        pager.setId(View.generateViewId());
        pager.setAdapter(new ImagesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages beyond the last message get an empty title.
                setTitle(position < messages.length ? messages[position] : "");
            }
        });
        setContentView(pager);
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index);
        // The title is set directly because selecting page 0, which is already current, fires no
        // onPageSelected.
        setTitle(index < messages.length ? messages[index] : "");
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showClose", false));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(Gallery.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.load(image, urls.get(position));
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Called when the pager drops a page that is off screen, so only nearby images stay in
            // the view tree.
            container.removeView((View) object);
        }
    }
}
