package com.melvovio.app.modules.leadtracking;

import android.view.View;

class EmailClickListener implements View.OnClickListener {
    final LeadTrackingFragment fragment;
    EmailClickListener(LeadTrackingFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sendLeadsByEmail();
    }
}
