/*
 * Shows the static leaderboard info screen. It inflates the info layout and fills the points label
 * and description from localized strings. It also sets a localized content description on the info
 * image, and reports a screen view to analytics once the activity exists.
 */
package com.melvovio.app.modules.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.localization.LocalizedText;

public class LeaderboardInfoFragment  extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_leader_board_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView)view.findViewById(R.id.tv_points)).setText(LocalizedText.getLocalized("leaderboard_label_points"));
        ((TextView)view.findViewById(R.id.tv_desc)).setText(LocalizedText.getLocalized("leaderboard_label_info_text"));
        view.findViewById(R.id.iv_info).setContentDescription(LocalizedText.getLocalized("general_label_image"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.trackScreen(this, Analytics.buildEvent("104", "info", null));
    }
}
