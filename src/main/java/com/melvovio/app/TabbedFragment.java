package com.melvovio.app;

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

    /** Shows the tabs and selects the visible tab at {@code index}. */
    public void selectTab(int index) {
        if (pagerAdapter == null) setupTabs();
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(Math.max(0, visibleTabs().indexOf(tabs.get(index))));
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
