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

class AttendeeSearchTask implements Runnable {
    final SearchQueryListener listener;
    final String query;

    AttendeeSearchTask(SearchQueryListener searchQueryListener, String text) {
        this.listener = searchQueryListener;
        this.query = text;
    }

    // Run rest call "attendees/search"

    @Override
    public void run() {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("eventid", listener.fragment.eventId));
        values.add(new BasicNameValuePair("search", query));
        values.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(listener.fragment.getContext(), listener.fragment.eventId)));
        values.add(new BasicNameValuePair("userid", UserSession.getUserId(listener.fragment.getContext())));
        String response = ApiClient.post("attendees/search", values, listener.fragment.getContext());

        try {

            if (!response.isEmpty()) {
                JSONObject object = new JSONObject(response);
                JSONArray attendees = object.getJSONObject("data").getJSONArray("attendees");

                for (int i = 0; i < attendees.length(); i++) {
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

        listener.fragment.handler.sendEmptyMessage(1);
    }
}
