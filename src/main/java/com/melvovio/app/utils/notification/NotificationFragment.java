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
    public void vrtpouuwuuvpqpw(Bundle savedInstanceState) {
        super.vrtpouuwuuvpqpw(savedInstanceState);

        Bundle extras = g();
        Intent mainIntent = extras.getParcelable("forwardIntent");
        String eventId = extras.getString("eventid");

        if (StringUtils.isEmpty(eventId)) {
            AppConfig2.Dev.log("NotificationFragment", "Event Id is empty");
            Navigator.close(this);
            return;
        }

        if (UserSession.isLoggedIn(wergergesddfbwq(), eventId)) {
            Event.getInstance().setCurrentEvent(wergergesddfbwq(), eventId);
            Intent i = new Intent();
            i.putExtra("eventid", eventId);
            i.putExtra("forwardIntent", mainIntent);

            Navigator.navigate(b(), i, Navigator.EVENT_TARGET, "");
            Navigator.close(this);
        } else {
            AppConfig2.Dev.log("NotificationFragment", "User is not login to event : " + eventId);
        }

    }

}
