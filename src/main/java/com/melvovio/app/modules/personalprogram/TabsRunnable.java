package com.melvovio.app.modules.personalprogram;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Once the tabs are laid out, moves the accessibility focus to them.
 */
class TabsRunnable implements Runnable {

    final PersonalProgramFragment fragment;
    final View tabs;

    TabsRunnable(PersonalProgramFragment fragment, View tabs) {
        this.fragment = fragment;
        this.tabs = tabs;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && tabs.getVisibility() == View.VISIBLE) {
            tabs.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
