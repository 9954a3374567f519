package com.melvovio.app.utils.tabs;

import androidx.fragment.app.Fragment;

/** A tab of a {@link com.melvovio.app.BaseTabsFragment}: its page and title. */
public class TabItem {

    public final Fragment fragment;
    public final String title;

    public TabItem(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }
}
