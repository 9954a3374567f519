/*
 * Click handler on an exhibitor detail screen that starts a call to the exhibitor's tel value,
 * passing the fragment along to the call helper, then logs a call event carrying both the
 * exhibitor id and the number.
 */
package com.melvovio.app.modules.exhibitor;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class CallClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    CallClickListener(ExhibitorDetailFragment exhibitorDetailFragment) {
        this.fragment = exhibitorDetailFragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.callNumber(fragment.getActivity(), fragment.row.getString("tel"), fragment);

        Tracker.Analytics.track("call", "exhibitor", fragment.row.getString("id"), fragment.row.getString("tel"));
    }
}
