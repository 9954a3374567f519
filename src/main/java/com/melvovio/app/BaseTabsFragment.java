/*
 * Builds a screen of swipeable tabs: createView inflates a layout holding a pager and a tab strip,
 * and setupTabs puts a FragmentPagerAdapter over the tab list into the pager and ties the strip to
 * it. The adapter reads pages only through tabAt, tabCount and tabTitle, so a subclass can
 * override those three to show a filtered or retitled subset without touching the adapter.
 * setupTabs looks up both views in getContentView(), so it must run once the view exists; page
 * changes are passed on to onTabSelected.
 */
package com.melvovio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.google.android.material.tabs.TabLayout;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.tabs.TabItem;

import java.util.ArrayList;
import java.util.List;

/** A screen of tabs, each a page fragment: subclasses fill {@link #tabs} and call {@link #setupTabs()}. */
public abstract class BaseTabsFragment extends BaseFragment {

    protected final List<TabItem> tabs = new ArrayList<>();
    /** The event the tabs show: the {@code eventid} argument, else the current event. */
    protected String args;
    protected FragmentPagerAdapter pagerAdapter;
    protected ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArgs() always yields a bundle, so a screen opened without arguments, or without an
        // "eventid", falls back to the current event's id.
        args = getArgs().getString("eventid", Event.getInstance().getId());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_tabs, container, false);
    }

    /** Shows {@link #tabs} as the pages of the screen. */
    protected void setupTabs() {
        // The child fragment manager ties the pages to this screen's lifecycle; with this
        // behaviour only the page on screen is resumed, the others stop at started.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Hands back the fragment kept in the tab itself; the adapter asks for it only
                // when it has no fragment for that position yet.
                return tabAt(position).fragment;
            }

            @Override
            public int getCount() {
                return tabCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitle(position);
            }
        };
        // During onCreateView both getView() and rootView are still null, so calling setupTabs
        // from createView would fail here.
        pager = getContentView().findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        ((TabLayout) getContentView().findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    protected TabItem tabAt(int position) {
        return tabs.get(position);
    }

    protected int tabCount() {
        return tabs.size();
    }

    protected String tabTitle(int position) {
        return tabAt(position).title;
    }

    protected abstract void onTabSelected(int position);
}
