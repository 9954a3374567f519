package com.melvovio.app.modules.attendees;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.JsonStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Searches the event's attendees on the server ("attendees/search"), stores them and reloads the list. */
class AttendeeSearchTask implements Runnable {
    final SearchQueryListener listener;
    final String query;

    AttendeeSearchTask(SearchQueryListener searchQueryListener, String text) {
        this.listener = searchQueryListener;
        this.query = text;
    }

    @Override
    public void run() {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("eventid", listener.owner.eventId));
        values.add(new BasicNameValuePair("search", query));
        values.add(new BasicNameValuePair("userid", UserSession.getUserId(listener.owner.getContext())));
        String response = ApiClient.post("attendees/search", values, listener.owner.getContext());

        try {
            if (!response.isEmpty()) {
                JSONArray attendees = new JSONObject(response).getJSONObject("data").getJSONArray("attendees");
                for (int i = 0; i < attendees.length(); i++) {
                    JsonStore.store(attendees.getJSONObject(i), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.owner.handler.sendEmptyMessage(1);
    }
}
