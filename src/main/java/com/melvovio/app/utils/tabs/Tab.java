package com.melvovio.app.utils.tabs;

import androidx.fragment.app.Fragment;

/** A tab of a {@link com.melvovio.app.TabbedFragment}: its page, name, whether it shows, and the title it shows. */
public class Tab extends TabItem {

    public boolean visible;
    public String displayTitle;

    public Tab(Fragment fragment, String title, boolean visible, String displayTitle) {
        super(fragment, title);
        this.visible = visible;
        this.displayTitle = displayTitle;
    }
}
