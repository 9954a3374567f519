/*
 * Builds an "app/get" request for one app and saves the server's answer locally. The constructor
 * sends the app id, the stored timestamp from that app's database row when it has one, and a
 * pre-event status when the package name contains ".demoapp". Callers subclass the nested
 * callback. On success it writes the app, events, notaccessibleevents, venues and languages arrays
 * through JsonStore, copies the app's environment onto each event, and passes any checklogin
 * object to LoginResultParser. It then reports through onAppLoaded, while failures go to
 * onIncorrectLogin or onError.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;
import android.util.JsonReader;

import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.LoginResultParser;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppGetRequest extends BaseRequest {

	public AppGetRequest(Context context, String appId) {
		super(context, "app/get");
		this.context = context;
		addParam("appid", appId);
		DbRow row = DatabaseHelper.findFirst("app", "id", appId);
		// The timestamp parameter is added only when the app already has a stored row with a
		// timestamp value.
		if (row.hasValue("timestamp")) {
			addParam("timestamp", row.getValue("timestamp"));
		}
		// Demo builds ask for the pre-event status
		if (context != null) {
			String packageName = context.getPackageName();
			if (packageName != null && packageName.contains(".demoapp")) {
				addParam("status", "pre-event");
			}
		}
	}

	private interface AppGetRequestCallbackInterface {
	}

	public abstract static class AppGetRequestCallback extends RequestCallback implements AppGetRequestCallbackInterface {
		private String appId;
		Context context;

		public AppGetRequestCallback(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public void onFailure(String result) {
			super.onFailure(result);
			// This is an exact string match, so any other failure text, including other login
			// messages, goes to onError.
			if (result.equals("Incorrect login")) {
				onIncorrectLogin();
			} else {
				onError(result);
			}
		}

		@Override
		protected void onNoChanges() {
			super.onNoChanges();
			// A no-changes answer still reports the app as loaded, using the id the callback was
			// created with.
			onAppLoaded(appId);
		}

		@Override
		public void onSuccess(JSONObject result) throws JSONException {
			super.onSuccess(result);

			// This starts as the requested id and is replaced by the id of the last app object in
			// the response that has one. For example, if the array has two apps with ids "4" and
			// "7", appId becomes "7".
			String appId = this.appId;
			if (result.has("app")) {
				// The app array is stored before the events step, which reads the app row back
				// from the database to get its environment.
				JsonStore.storeArray("app", result.getJSONArray("app"));
				try {
					JSONArray appArray = result.getJSONArray("app");
					for (int i = 0; i < appArray.length(); i++) {
						JSONObject app = appArray.getJSONObject(i);
						if (app.has("id")) {
							appId = app.getString("id");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result.has("events")) {
				String env = null;
				// env stays null when appId is null or the app row has no environment value, and
				// events are then stored without one.
				if (appId != null) {
					DbRow app = DatabaseHelper.findFirst("app", "id", appId);
					env = app.getValueOrDefault("environment", null);
				}

				JSONArray jEvents = result.getJSONArray("events");
				for (int i = 0; i < jEvents.length(); i++) {
					JSONObject event = jEvents.getJSONObject(i);
					// Each event now returned as accessible is first removed from
					// notaccessibleevents by id.
					DatabaseHelper.deleteRows("notaccessibleevents", "id", event.getString("id"));

					if (env != null)
						event.put("environment", env);
					JsonStore.storeObject("events", event);
				}
			}
			if (result.has("notaccessibleevents")) {
				JsonStore.storeArray("notaccessibleevents", result.getJSONArray("notaccessibleevents"));
			}
			if (result.has("venues")) {
				JsonStore.storeArray("venues", result.getJSONArray("venues"));
			}
			if (result.has("languages")) {
				JsonStore.storeArray("languages", result.getJSONArray("languages"));
			}

			if (result.has("checklogin")) {
				// Errors while parsing the login result are printed and swallowed, so onAppLoaded
				// below is still reached.
				try {
					JSONObject loginResult = result.getJSONObject("checklogin");
					StringReader sw = new StringReader(loginResult.toString());
					LoginResultParser.parseLoginResult(context, new JsonReader(sw));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// onAppLoaded receives the id taken from the response when there is one, otherwise the
			// requested id.
			onAppLoaded(appId);
		}

		public abstract void onError(String result);

		public abstract void onAppLoaded(String appid);

		public abstract void onIncorrectLogin();

	}
}
