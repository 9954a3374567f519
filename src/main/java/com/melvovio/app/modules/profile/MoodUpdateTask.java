/*
 * Sends a new mood to the server off the main thread on behalf of StatusFragment. onPreExecute
 * shows the fragment's progress dialog. doInBackground posts the mood with the current event id
 * and the session's registrant id, then stores the returned data. onPostExecute hides the dialog
 * and either pops the fragment on success or shows the error in a toast. The background step
 * reports its outcome only through the returned string, where null means success.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class MoodUpdateTask extends AsyncTask<String, Void, String> {

    final StatusFragment fragment;

    MoodUpdateTask(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        // Checking isShowing skips the dismiss when the dialog was never shown or is already gone.
        if(fragment.progressDialog != null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // Null covers both a saved mood and a fragment with no context, where no request was made
        // at all; both cases pop the fragment.
        if(error == null) {
            Navigator.popFragment(fragment);
        } else {
            Toast.makeText(
                    fragment.getContext(),
                    error,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(fragment.progressDialog != null) fragment.progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        Context context = fragment.getContext();
        String error = null;
        if(context != null) {
            DbRow profile = FormInputs.UserSession.getSession(context);
            ArrayList<NameValuePair> requestParams = new ArrayList<>();
            requestParams.add(new BasicNameValuePair("eventid", com.melvovio.app.utils.Event.getInstance().getId()));
            requestParams.add(new BasicNameValuePair("registrantid", profile.getString("id")));
            // params[0] is the mood text passed to execute, and it is reused below as the
            // analytics label.
            requestParams.add(new BasicNameValuePair("mood", params[0]));

            String json = ApiClient.request("mood/update", requestParams, context);
            // An empty response is reported as a connection problem instead of being parsed.
            if(json.equals("")) {
                error = LocalizedText.getLocalized("general_alert_message_please_check_your_connection");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String jsonStatus = jsonObject.getString("status");
                    // The status arrives as a string, so success means the exact text "200"; any
                    // other status shows the server's "error" field instead.
                    if(jsonStatus.equals("200")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JsonStore.save("mood", data);
                        Tracker.Analytics.trackEvent(
                                "updatestatus",
                                "registrant",
                                profile.getString("id"),
                                params[0]
                        );
                    } else {
                        error = jsonObject.getString("error");
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    error = "Something went wrong";
                }
            }
        }
        return error;
    }
}
