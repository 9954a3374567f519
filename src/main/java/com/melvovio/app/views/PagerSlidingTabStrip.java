package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The tabs over a ViewPager, one per page title.
 */
public class PagerSlidingTabStrip extends TabLayout {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        setupWithViewPager(pager);
    }

    /** true: the tabs share the width; false: they scroll. */
    public void setShouldExpand(boolean expand) {
        setTabMode(expand ? MODE_FIXED : MODE_SCROLLABLE);
    }

    public void setIndicatorColor(int color) {
        setSelectedTabIndicatorColor(color);
    }

    public void setTextColor(int color) {
        setTabTextColors(color, color);
    }
}
