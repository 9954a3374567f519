/*
 * Fetches the attendee records for the current event from the "attendees/get" endpoint, saves each
 * returned entry through JsonStore, and then signals the client's handler. The attendee id comes
 * from the "id" extra of the client's navigation intent.
 */
package com.melvovio.app.modules.web;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.JsonStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class AttendeeSyncTask implements Runnable {
	
		final WebPageClient client;
	AttendeeSyncTask(WebPageClient client) {
		this.client = client;
	}

	@Override
	public void run() {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
			list.add(new BasicNameValuePair("attendeeid", client.navigationObject.intent.getStringExtra("id")));
			String returnJsonResponse = ApiClient.request("attendees/get", list, client.activity);
			try {
				// An empty response skips parsing, but the handler is still notified below.
				if(!returnJsonResponse.isEmpty()){
					JSONObject returnJsonObject = new JSONObject(returnJsonResponse);
					JSONArray attendees = returnJsonObject.getJSONObject("data").getJSONArray("attendees");
					for (int i = 0; i < attendees.length(); i++) {
						// Each entry is saved inside its own try, so one bad entry does not stop
						// the rest from being stored.
						try{
							JsonStore.save(attendees.getJSONObject(i), false);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			client.handler.sendEmptyMessage(0);
		}
}
