/*
 * Refreshes the host LeadsFragment's refresher, but only while the host is attached to an activity
 * and has a refresher.
 */
package com.melvovio.app.modules.leadtracking;

class RefreshTask implements Runnable {
    final LeadsFragment host;


    RefreshTask(LeadsFragment host) {
        this.host=host;
    }

    @Override
    public void run() {
        if (host.getActivity() != null
                && host.refresher != null) {
            host.refresher.refresh();
        }
    }
}
