/*
 * Runs when opened from a notification and reads an event id and a forwarding Intent from its
 * arguments. If the user is logged in to that event, it makes the event current, passes both
 * values on to the event screen and closes itself.
 */
package com.melvovio.app.utils.notification;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.FormInputs.UserSession;

public class NotificationFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // Fetched without a null check and passed on as-is, so it may be null.
        Intent mainIntent = extras.getParcelable("forwardIntent");
        String eventId = extras.getString("eventid");

        // With no event id there is nothing to open, so the fragment closes before anything else
        // runs.
        if (StringUtils.isEmpty(eventId)) {
            AppConfig2.Dev.log("NotificationFragment", "Event Id is empty");
            Navigator.close(this);
            return;
        }

        if (UserSession.isLoggedIn(getContext(), eventId)) {
            Event.getInstance().setCurrentEvent(getContext(), eventId);
            // A fresh Intent carries both extras so the event screen receives the same event id
            // and forwarding Intent.
            Intent i = new Intent();
            i.putExtra("eventid", eventId);
            i.putExtra("forwardIntent", mainIntent);

            Navigator.navigate(getActivity(), i, Navigator.EVENT_TARGET, "");
            // Closes only after navigation has been requested.
            Navigator.close(this);
        } else {
            // When the user is not logged in, the fragment only logs and stays open.
            AppConfig2.Dev.log("NotificationFragment", "User is not login to event : " + eventId);
        }

    }

}
