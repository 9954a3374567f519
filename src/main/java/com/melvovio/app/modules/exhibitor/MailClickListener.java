/*
 * Click handler that opens a mail composer addressed to the exhibitor's email value and logs a
 * mail event with both the exhibitor id and that address.
 */
package com.melvovio.app.modules.exhibitor;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Tracker;

class MailClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    MailClickListener(ExhibitorDetailFragment exhibitorDetailFragment) {
        this.fragment = exhibitorDetailFragment;
    }

    @Override
    public void onClick(View v) {
        AddressUtils.sendMail(fragment.getActivity(), fragment.row.getString("email"));

        Tracker.Analytics.track("mail", "exhibitor", fragment.row.getString("id"), fragment.row.getString("email"));
    }
}
