/*
 * Refreshes the stored check-in counts for the current event from the server on a background
 * thread, then notifies listeners. onPreExecute calls the optional callback's onStart.
 * doInBackground posts the event id to the check-in count endpoint and replaces that event's rows
 * in the checkincount table with the returned data. onPostExecute sends a broadcast, then passes
 * either the error string or success to the callback. If offline check-in is enabled for the
 * event, no request is made and success is reported.
 */
package com.melvovio.app.modules.checkin.scan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melvovio.app.tasks.TaskCallback;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.OfflineStore;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinCountTask extends AsyncTask<Void, Boolean, String> {

    Context context;

    TaskCallback callback;

    public CheckinCountTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public CheckinCountTask(Context context) {
        this.context = context;
        callback = null;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);

        if (context != null) {
            // The action name is prefixed with the package name, so receivers waiting for updated
            // counts must register this exact string; it is sent whether or not the refresh
            // succeeded.
            Intent intent = new Intent(context.getPackageName() + ".checkin_count_updated");
            context.sendBroadcast(intent);
        }

        if (callback == null)
            return;

        if (error != null)
            callback.onError(error);
        else
            callback.onSuccess();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (callback != null)
            callback.onStart();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String error = null;

        // Returning null here makes onPostExecute report success and still broadcast, even though
        // nothing was fetched.
        if (OfflineStore.OfflineCheckIn.isEnabled(context, Event.current().getId()))
            return error;

        if (context != null) {
            List<NameValuePair> params = new ArrayList<>();

            String eventid = Event.current().getId();

            params.add(new BasicNameValuePair("eventid", eventid));

            String response = ApiClient.request("checkin/checkincount", params, context);

            try {
                JSONObject json = new JSONObject(response);

                if (json.has("status") && json.getInt("status") == 200) {

                    JSONArray data = json.getJSONArray("data");
                    // The old rows are deleted only after a 200 status, so a failed request keeps
                    // the previous counts. If an insert throws partway through, the event is left
                    // with only the rows inserted so far.
                    DatabaseHelper.deleteWhere("checkincount", "eventid", eventid);
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject columns = data.getJSONObject(i);
                        JsonStore.insert("checkincount", columns);


                    }

                } else {
                    // A non-200 or missing status uses the server's error text if one is given,
                    // otherwise the generic message.
                    error = json.has("error") ? json.getString("error") : "Something went wrong";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unparseable response or a database failure ends up here, and the message
                // reaches the callback's onError.
                error = e.getLocalizedMessage();
            }
        }
        return error;
    }


}
