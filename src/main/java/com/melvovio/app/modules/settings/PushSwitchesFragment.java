/*
 * Shows one on/off switch for each event of the configured app, labelled with the event name and
 * set from the event's first push token row (on when "enabled" is absent). Flipping a switch shows
 * a loading state on it and starts a "checked_changed" background task. That task registers a push
 * token first if the row has none, then sends a push/enable or push/disable request for that
 * token, event and device. When the task reports progress or finishes, the switch is shown again
 * in place of the loading state.
 */
package com.melvovio.app.modules.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.BaseRequest;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.switchview.SwitchAdapter;
import com.melvovio.app.utils.switchview.SwitchAdapter.SwitchObject;

import java.util.ArrayList;
import java.util.List;

public class PushSwitchesFragment extends BaseListViewFragment implements BackgroundTaskUtil.IBackgroundTask {
		
		private MySwitchesAdapter switchesAdapter;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				return inflater.inflate(R.layout.listview, container, false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				
				// Events are listed in case-insensitive name order.
				List<DbRow> rows = DatabaseHelper
						.queryWhereEqualsOrdered("events", "appid", AppConfig2.appId,"name COLLATE NOCASE");
				
				List<SwitchAdapter.SwitchObject> switches = new ArrayList<SwitchAdapter.SwitchObject>();
				for (DbRow row : rows) {
						DbRow firstPushtoken = DatabaseHelper.findFirst("pushtoken", "eventid", row.getValue("id"));
						// The SwitchObject key is the event id, which comes back later as comboKey
						// and becomes SwitchEvent.eventId.
						switches.add(new SwitchAdapter.SwitchObject(row.getValue("id"), row.getValue("name"), firstPushtoken.getValueOrDefault("enabled", "1").equals("1")));
				}
				
				
				switchesAdapter = new MySwitchesAdapter(getContext(), switches);
				setListAdapter(switchesAdapter);
		}
		
		
		@Override
		public Object doInBackground(String key, Object param) {
				// Acts only on the "checked_changed" key with a SwitchEvent; every call returns
				// param unchanged.
				if("checked_changed".equals(key) && param instanceof SwitchEvent){
						SwitchEvent event = (SwitchEvent) param;
						
						// The switch's new state picks the endpoint; for example, turning a switch
						// on sends the request to push/enable.
						String actionPath = event.enabled ? "push/enable" : "push/disable";
						DbRow eventRow = DatabaseHelper.findFirst("events", "id", event.eventId);
						DbRow pushtokenRow = DatabaseHelper.findFirst("pushtoken", "eventid", event.eventId);
						String appId = eventRow.getValue("appid");
						
						// With no stored token, a token is registered first and the row is read
						// again, so the request uses the id of the freshly stored row.
						if(!pushtokenRow.hasValue("token")){
								//if #ptr empty, create one.
								PushUtil.registerPushToken(getContext(), appId, event.eventId);
								pushtokenRow = DatabaseHelper.findFirst("pushtoken", "eventid", event.eventId);
						}
						
						BaseRequest request = new BaseRequest(getContext(), actionPath);
						request.addParam("id", pushtokenRow.getValue("id"));
						request.addParam("appid", appId);
						request.addParam("eventid", event.eventId);
						request.addParam("deviceid", DeviceIds.getDeviceId(getContext()));
						request.addParam("os", "android");
						// The response is handled by PushTokenRequestCallback, which gets this
						// fragment.
						request.setCallback(new PushTokenRequestCallback(this));
						request.execute();
				}
				return param;
		}
		
		@Override
		public void onPreExecute(String key) {
		
		}
		
		@Override
		public void onProgressUpdate(String key, Object param) {
				// Puts the switch back in place of its loading indicator for the event's view.
				if ("checked_changed".equals(key) && param instanceof SwitchEvent) {
						SwitchEvent event = (SwitchEvent) param;
						switchesAdapter.showSwitch(event.view);
				}
		}
		
		@Override
		public void onPostExecute(String key, Object param) {
				if("checked_changed".equals(key) && param instanceof SwitchEvent){
						SwitchEvent event = (SwitchEvent) param;
						switchesAdapter.showSwitch(event.view);
				}
		}
		
		private class MySwitchesAdapter extends SwitchAdapter{
				
				
				
				public MySwitchesAdapter(Context context, List<SwitchObject> switches) {
						super(context, switches);
				}
				
				@Override
				protected void onSwitchChanged(View view, String comboKey, boolean isChecked) {
						// Shows loading before the task starts; onProgressUpdate and onPostExecute
						// later show the switch again through the same view.
						showLoading(view);
						BackgroundTaskUtil.execute(PushSwitchesFragment.this,
								PushSwitchesFragment.this,
								"checked_changed",
								new SwitchEvent(view, comboKey, isChecked));
				}
		}
		
		private final String checkedChangedKey = "checked_changed";
		/**
		 * Carries the switch view, event id and requested state from the UI handler to the
		 * background task and back to the UI callbacks.
		 */
		private class SwitchEvent{
				private String eventId;
				private boolean enabled;
				private View view;
				
				public SwitchEvent (View view, String eventId, boolean enabled){
						this.eventId = eventId;
						this.enabled = enabled;
						this.view = view;
				}
		}
}
