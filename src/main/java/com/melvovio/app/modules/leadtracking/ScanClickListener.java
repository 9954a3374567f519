/*
 * Opens the scanner screen through Navigator. It passes the fragment's current eventId as
 * "eventid" and "Scan" as the title, and onActivityCreated attaches it to the scan action button.
 */
package com.melvovio.app.modules.leadtracking;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class ScanClickListener implements View.OnClickListener {
    final LeadTrackingFragment fragment;
    ScanClickListener(LeadTrackingFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        i.putExtra("eventid", fragment.eventId);
        Navigator.open(fragment.getActivity(), i, Navigator.SCANNER, "Scan");
    }
}
