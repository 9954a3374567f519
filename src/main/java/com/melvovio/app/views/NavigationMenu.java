package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** The app's navigation menu (the list of the event's modules); a screen that takes the whole window closes it. */
public class NavigationMenu extends ListView {

    public NavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void close() {
        setVisibility(View.GONE);
    }
}
