/*
 * Posts one interest for the current user and event to interest/add off the UI thread, saves the
 * returned data under interests in JsonStore and logs an analytics action. doInBackground returns
 * null on success or returns a message to show. onPostExecute then either clears the input and
 * refreshes the owning fragment's list, or shows the message as a toast. Several tasks started
 * together share the fragment's single progress dialog.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class AddInterestTask extends AsyncTask<String, Void, String> {
	final InterestEditorActionListener owner;
	final TextView input;

	AddInterestTask(InterestEditorActionListener owner, TextView input) {
		this.owner = owner;
		this.input = input;
	}

	protected String doInBackground(String... params) {
		Context context = this.owner.owner.getContext();
		if (context == null) return null;
		String theParam = params[0];

		DbRow currentUser = UserSession.getCurrentUser(context);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("eventid", Event.getCurrent().getId()));
		postParams.add(new BasicNameValuePair("registrantid", currentUser.get("id")));
		postParams.add(new BasicNameValuePair("interest", theParam));

		String resp = ApiClient.post("interest/add", postParams, context);

		// An empty reply is treated as a lost connection and yields a localized message.
		if (resp.equals(""))
			return LocalizedText.getLocalized("general_alert_message_please_check_your_connection");

		try {
			JSONObject json = new JSONObject(resp);
			if (json.getString("status").equals("200")) {
				JsonStore.save("interests", json.getJSONObject("data"));
				Tracker.Analytics.trackAction("addinterest", "registrant", currentUser.get("id"), theParam);
			} else {
				return json.getString("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "Something went wrong";
		}

		return null;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (owner.owner.progressDialog != null) {
			if (!owner.owner.progressDialog.isShowing()) owner.owner.progressDialog.show();
		}
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (owner.owner.progressDialog != null) {
			if (owner.owner.progressDialog.isShowing()) owner.owner.progressDialog.dismiss();
		}
		if (result == null) {
			input.setText("");
			owner.owner.refreshInterests();
		} else if (!owner.owner.ignoreChanges) {
			owner.owner.ignoreChanges = true;
			Toast.makeText(owner.owner.getContext(), result, Toast.LENGTH_SHORT).show();
			// onPostExecute runs on the UI thread, so this Handler posts the runnable back to it
			// after 5000 ms.
			new Handler().postDelayed(new ResetEditFlagRunnable(this), 5 * 1000);
		}
	}
}
