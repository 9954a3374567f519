package com.melvovio.app;

import android.os.Bundle;
import android.view.View;

import com.melvovio.app.utils.tabs.Tab;
import com.melvovio.app.utils.tabs.TabItem;

import java.util.ArrayList;
import java.util.List;

/** A screen of tabs that can be hidden and retitled ({@link #tabBar}); pages come from {@link #tabs}. */
public class TabbedFragment extends BaseTabsFragment {

    protected final List<Tab> tabs = new ArrayList<>();
    protected final TabBar tabBar = new TabBar();

    /** Changes to the tabs' visibility and titles, shown on {@link #apply()}. */
    public class TabBar {
        public void setTabVisible(int index, boolean visible) {
            tabs.get(index).visible = visible;
        }

        public void setTabTitle(int index, String title) {
            tabs.get(index).displayTitle = title;
        }

        public void apply() {
            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
        }
    }

    private int pendingTab = -1;

    /** Shows the tabs and selects the visible tab at {@code index} (once the screen has its view). */
    public void selectTab(int index) {
        if (getContentView() == null) {
            pendingTab = index;
            return;
        }
        if (pagerAdapter == null) setupTabs();
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(Math.max(0, visibleTabs().indexOf(tabs.get(index))));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingTab >= 0) selectTab(pendingTab);
    }

    private List<Tab> visibleTabs() {
        List<Tab> visible = new ArrayList<>();
        for (Tab tab : tabs) {
            if (tab.visible) visible.add(tab);
        }
        return visible;
    }

    @Override
    protected TabItem tabAt(int position) {
        return visibleTabs().get(position);
    }

    @Override
    protected int tabCount() {
        return visibleTabs().size();
    }

    @Override
    protected String tabTitle(int position) {
        return visibleTabs().get(position).displayTitle;
    }

    @Override
    protected void onTabSelected(int position) {
    }
}
