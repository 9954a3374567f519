package com.melvovio.app.modules.eventtimeline;

import com.melvovio.app.utils.StringUtils;

class TabResetRunnable implements Runnable {

    private final SessionFragment fragment;

    TabResetRunnable(SessionFragment sessionFragment) {
        this.fragment = sessionFragment;
    }

    @Override
    public void run() {
        // In timeline mode, rebuild the tabs and go back to the first page
        if (!StringUtils.isEmpty(fragment.viewMode) && fragment.viewMode.equals("timeline")) {
            fragment.refreshTabs();
            fragment.currentPage = 0;
        }
    }
}
