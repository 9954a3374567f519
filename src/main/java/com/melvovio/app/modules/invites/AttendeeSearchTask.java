/*
 * Background job that searches an event's attendees by text and stores each match locally. It
 * posts event id, query, language and user id to attendees/search, reads data.attendees from the
 * JSON reply, and saves each entry through JsonStore. The listener supplies context, event id and
 * handler; when done the job sends message 1 to that handler whether or not the call or the
 * parsing worked.
 */
package com.melvovio.app.modules.invites;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeSearchTask implements Runnable {
    final AttendeeSearchListener listener;
    final String query;

    public AttendeeSearchTask(AttendeeSearchListener searchQueryListener, String text) {
        this.listener = searchQueryListener;
        this.query = text;
    }

    // Run rest call "attendees/search"

    @Override
    public void run() {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("eventid", listener.getEventId()));
        values.add(new BasicNameValuePair("search", query));
        values.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(listener.getContext(), listener.getEventId())));
        values.add(new BasicNameValuePair("userid", UserSession.getUserId(listener.getContext())));
        String response = ApiClient.post("attendees/search", values, listener.getContext());

        try {

            // An empty reply stores nothing; errors such as a missing data or attendees key land
            // in the outer catch, which only logs them.
            if (!response.isEmpty()) {
                JSONObject object = new JSONObject(response);
                JSONArray attendees = object.getJSONObject("data").getJSONArray("attendees");

                for (int i = 0; i < attendees.length(); i++) {
                    // Each attendee is stored inside its own try, so one bad entry does not stop
                    // the rest from being saved.
                    try {
                        JsonStore.store(attendees.getJSONObject(i), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.getHandler().sendEmptyMessage(1);
    }
}
