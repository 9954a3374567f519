/*
 * Fetches an event from the getEvent endpoint on a background AsyncTask. The response is parsed
 * into a LoginResultParser action, localized texts and languages are reloaded, and event images
 * are preloaded unless access is denied or suspended. The action is then delivered on the main
 * thread to an optional callback as activation, password recovery or continue.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.LoginResultParser;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

public class GetEventRequest extends BaseRequest {
	private String eventId;

	/**
	 * Builds every request parameter once, from the stored event row, device language, app id and
	 * device id.
	 */
	public GetEventRequest(Context context, String eventId) {
		super(context, "getEvent");

		this.eventId = eventId;
		long timestamp = System.currentTimeMillis();
		String strDate = DateFormatter2.currentTimestamp();

		String tableName = "events";
		DbRow event = DatabaseHelper.findFirst(tableName, "id", eventId);
		// Sends the event's stored timestamp, or "0" when the row has none.
		String eventTimestamp = event.getValueOrDefault("timestamp", "0");

		String lang = DeviceIds.getLanguage(context, eventId);
		// Converts the stored Chinese locale codes to script tags, for example zh_CN becomes
		// zh-Hans; any other language passes through unchanged.
		if (lang.equals("zh_CN")) {
			lang = "zh-Hans";
		} else if (lang.equals("zh_TW")) {
			lang = "zh-Hant";
		}

		addParam("appid", AppConfig2.appId);
		addParam("eventid", eventId);
		addParam("lang", lang);
        addParam("currenttimestamp", strDate);
		addParam("timestamp", eventTimestamp);
        addParam("bundleid", context.getPackageName());
		addParam("deviceid", DeviceIds.getDeviceId(context));
		addParam("os", "Android");
	}

	/**
	 * Links the callback back to this request and returns the request, so construction,
	 * setCallback and start can be chained.
	 */
	public GetEventRequest setCallback(GetEventRequestCallback callback) {
		this.callback = callback;
		if (this.callback != null) {
			this.callback.setRequest(this);
		}
		return this;
	}

	@Override
	public void start() {
		new GetEventRequestAsyncTask().execute();
	}

	private GetEventRequestCallback callback;

	private class GetEventRequestAsyncTask extends AsyncTask<Void, String, LoginResultParser.Action> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected LoginResultParser.Action doInBackground(Void... params) {
			LoginResultParser lrp = new LoginResultParser(context);
			// Parses the getEvent stream for this event; the last argument is the inverse of
			// useCache.
			LoginResultParser.Action action = lrp.parseEvent(ApiClient.openStream("getEvent", getParams(), context, !useCache), eventId);
			LocalizedText.loadTexts(AppConfig2.appId, eventId);
			LocalizedText.loadLanguages(AppConfig2.appId, eventId);
			// Denied or suspended access returns before the image preload.
			if (action == LoginResultParser.Action.NoAccess || action == LoginResultParser.Action.Suspended) {
				return action;
			}
			ImageLoader.preloadEvent(eventId);
			return action;
		}

		@Override
		protected void onPostExecute(LoginResultParser.Action result) {
			if (callback != null) {
				// Both activation results call onActivation, whose flag is true only for the
				// password-recovery variant.
				if (result == LoginResultParser.Action.ACTIVATION || result == LoginResultParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY) {
					callback.onActivation(result == LoginResultParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY);
				} else if (result == LoginResultParser.Action.PASSWORD_RECOVERY) {
					callback.onPasswordRecovery(true);
				} else if (result == LoginResultParser.Action.Continue) {
					callback.onContinue();
				} else {
					// Every other result, including NoAccess and Suspended, reports
					// onPasswordRecovery(false).
					callback.onPasswordRecovery(false);
				}

			}
		}
	}

	private interface GetEventRequestCallbackInterface {
	}

	public abstract static class GetEventRequestCallback extends RequestCallback implements GetEventRequestCallbackInterface {
		public abstract void onActivation(boolean recoverPassword);

		public abstract void onPasswordRecovery(boolean recoveryRequested);

		public abstract void onContinue();
	}
}
