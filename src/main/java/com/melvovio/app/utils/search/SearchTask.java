/*
 * Searches the current event's registrants off the main thread and reports to an optional
 * listener. onPreExecute signals the start. doInBackground posts the event id, search text and
 * user id, and on a status-200 reply refills tmp_registrant from the returned array. onPostExecute
 * calls onSuccess, or calls onError with the message kept in the error field.
 */
package com.melvovio.app.utils.search;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvovio.app.tasks.TaskListener;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the event's registrants on the server ("registrant/search") for a chat: the found ones replace the
 * rows of tmp_registrant, which the screens then list.
 */
public class SearchTask extends AsyncTask<String, Void, Boolean> {
    private final TaskListener listener;
    private final Activity activity;
    /**
     * Set only when the background step fails, and read in onPostExecute.
     */
    private String error;

    public SearchTask(TaskListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onStart();
    }

    @Override
    protected Boolean doInBackground(String... query) {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("eventid", Event.getInstance().getEventId()));
        values.add(new BasicNameValuePair("search", query[0]));
        values.add(new BasicNameValuePair("userid", UserSession.getUserId(activity)));
        String response = ApiClient.post("registrant/search", values, activity);
        try {
            JSONObject result = new JSONObject(response);
            // optInt gives 0 for a missing status, so a reply without one counts as a failure.
            if (result.optInt("status") != 200) {
                error = result.optString("error");
                return false;
            }
            JSONArray registrants = result.getJSONObject("data").getJSONArray("registrants");
            // Old rows are deleted only once the reply has parsed and holds a registrants array,
            // so a bad reply keeps the earlier results; a failing store leaves the table partly
            // filled.
            DatabaseHelper.deleteAllRows("tmp_registrant");
            for (int i = 0; i < registrants.length(); i++) {
                JsonStore.store("tmp_registrant", registrants.getJSONObject(i));
            }
            return true;
        } catch (Exception e) {
            error = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean found) {
        if (listener == null) return;
        if (found) listener.onSuccess();
        else listener.onError(error);
    }
}
