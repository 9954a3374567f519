package com.melvovio.app.modules.invites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

public class DeclineMeetingFragment extends BaseFragment {
    String meetingId;

    private View.OnClickListener declineListener = new MeetingRequestClickListener(this);

    private void setupDeclineView() {
        LocalizedText.setHint(rootView, R.id.edComment, "meetingrequest_placeholder_add_comment");
        TextView decline = (TextView) rootView.findViewById(R.id.decline);
        decline.setOnClickListener(declineListener);
        LocalizedText.setText(decline, "inbox_action_decline");
        TextView intro = (TextView) rootView.findViewById(R.id.declinemeetingintro);
        String attendeeId = DatabaseHelper.findFirst("persprog", "meetingrole = 'owner' AND sessionid", meetingId).get("attendeeid");
        DbRow attendee = DatabaseHelper.findFirst("attendees", "id", attendeeId);
        StringBuilder introString = new StringBuilder();
        String firstName = attendee.getString("firstname", "");
        String surName = attendee.getString("name", "");
        if (!StringUtils.isEmpty(firstName))
            introString.append(firstName);
        if (!StringUtils.isEmpty(surName)) {
            if (!StringUtils.isEmpty(introString.toString())) {
                introString.append(" ");
            }
            introString.append(surName);
        }
        if (StringUtils.isEmpty(introString.toString())) {
            intro.setVisibility(View.GONE);
        } else {
            intro.setText(String.format(com.melvovio.app.utils.localization.LocalizedText.getLocalized("meetingrequest_label_why_decline_android"), introString.toString()));
        }
        LocalizedText.setText(decline, "inbox_action_decline");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (NetworkUtils.isViewNull(rootView)) {
            rootView = inflater.inflate(R.layout.declinemeeting, container, false);
        } else {
            // Reuse the already inflated view after detaching it from its old parent
            if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        meetingId = getArguments().getString("id");
        setupDeclineView();
        Analytics.trackScreen(this, null);
    }
}
