/*
 * Removes one interest from the current registrant's profile for the current event. doInBackground
 * sends the delete request and reduces the reply to an error message or null. onPostExecute then
 * closes the owner's progress dialog and either marks the local interests row deleted and
 * refreshes the list, or shows the message as a toast. The task reaches the fragment through
 * owner.owner, so that chain must be set before execute.
 */
package com.melvovio.app.modules.profile;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class DeleteInterestTask extends AsyncTask<DbRow, Void, String> {
    final ProfileActionClickListener owner;

    DeleteInterestTask(ProfileActionClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected String doInBackground(DbRow... params) {
        // With no context nothing is sent and null is returned, which onPostExecute handles the
        // same way as a success.
        Context context = owner.owner.getContext();
        String error = null;

        if (context != null) {
            DbRow currentUser = FormInputs.UserSession.getCurrentUser(context);
            ArrayList<NameValuePair> paramsPost = new ArrayList<>();
            paramsPost.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));
            paramsPost.add(new BasicNameValuePair("registrantid", currentUser.getValue("id")));
            // Only params[0] is read, so execute must receive at least one row; a missing id or
            // name falls back to an empty string.
            paramsPost.add(new BasicNameValuePair("interestid", params[0].getValueOrDefault("id", "")));
            String jsonString = ApiClient.post("interest/delete", paramsPost, context);

            // An empty reply is taken as a connection failure and is not parsed.
            if (jsonString.equals("")) {
                error = LocalizedText.getLocalized("general_alert_message_please_check_your_connection");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getString("status").equals("200")) {
                        Tracker.Analytics.trackEvent("removeinterest", "registrant", currentUser.getValue("id"), params[0].getValueOrDefault("name", ""));
                    } else {
                        error = jsonObject.getString("error");
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing status or error key lands here and becomes one
                    // generic message.
                    e.printStackTrace();
                    error = "Something went wrong";
                }
            }
        }

        return error;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        ProgressDialog progressDialog = owner.owner.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            owner.owner.progressDialog.dismiss();
        }
        // A null result means success: the row is flagged with isdeleted = 1 instead of being
        // removed, and the list is reloaded.
        if (s == null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isdeleted", "1");
            DatabaseHelper.updateWhere("interests", contentValues, "id = '" + owner.profile.getValue("id") + "'");
            owner.owner.refreshInterests();
        } else {
            Toast.makeText(owner.owner.getContext(), s, Toast.LENGTH_SHORT).show();
        }
    }
}
