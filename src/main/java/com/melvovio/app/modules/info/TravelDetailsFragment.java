/*
 * Lists the signed-in registrant's travel details as hotel, flight or information cells. When the
 * view is created, a background request for the registrant's details for the current event starts,
 * and the rows already in the local "traveldetails" table are drawn at once. When the request
 * finishes, the list is drawn again. A successful response is stored under the same
 * "traveldetails" name the list queries, so the redraw can show the fetched rows. Each draw clears
 * the container first, so the two draws never stack cells.
 */
package com.melvovio.app.modules.info;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.JsonStore;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TravelDetailsFragment extends BaseFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The task runs asynchronously, so the next line draws the stored rows before the request
		// completes.
		new GetTravelDetailsTask().execute();
		showTravelDetails();
	}

	/**
	 * Shows all the available travel details.
	 */
	private void showTravelDetails() {
		Context context = getContext();
		// This relies on fragmentView having been set by onCreateView.
		View view = fragmentView.findViewById(com.dabpumps.d_events.R.id.travel_detail_container);

		// Nothing is drawn when the fragment has no context or the container is not a
		// LinearLayout, for example after the fragment is detached.
		if (context != null && view != null && view instanceof LinearLayout) {
			LinearLayout containerLayout = (LinearLayout) view;
			// Clearing is needed because this method runs twice, once directly and once from the
			// task; without it the second run would append duplicate cells.
			containerLayout.removeAllViews();

			// The column argument carries an extra isdeleted filter ahead of registrantid, so only
			// undeleted rows of the signed-in user match. "sortorder +0" compares numerically, so
			// the values "10" and "9" sort as 10, 9 rather than as text ("9" before "10"). Ties
			// are ordered by name ascending.
			List<DbRow> travelDetails = DatabaseHelper.queryWhereEqualsOrdered("traveldetails",
					"isdeleted = '0' AND registrantid", UserSession.getUser(context).get("id"),
					"sortorder +0 DESC, name ASC");

			// An empty result shows the localized no-content message and hides the list view;
			// otherwise the reverse. The loop below then simply adds nothing.
			if (travelDetails.size() == 0) {
				fragmentView.findViewById(com.dabpumps.d_events.R.id.no_content).setVisibility(
						View.VISIBLE);
				fragmentView.findViewById(com.dabpumps.d_events.R.id.view).setVisibility(View.GONE);
				LocalizedText.setText(fragmentView, com.dabpumps.d_events.R.id.no_items,
						"traveldetails_label_no_traveldetails");
			} else {
				fragmentView.findViewById(com.dabpumps.d_events.R.id.no_content).setVisibility(
						View.GONE);
				fragmentView.findViewById(com.dabpumps.d_events.R.id.view).setVisibility(
						View.VISIBLE);
			}

			for (int i = 0; i < travelDetails.size(); i++) {
				DbRow row = travelDetails.get(i);
				int paddingTop = 0;

				// Only the first cell gets extra spacing at the top.
				if (i == 0) {
					paddingTop = 40;
				}

				// The cell type is chosen by traveltype: "hotel", "flight", or any other value,
				// which falls through to an information cell.
				if (row.get("traveltype").equals("hotel")) {

					View hotelView = LayoutInflater.from(context).inflate(
							com.dabpumps.d_events.R.layout.cell_travel_details_hotel, null);
					((ImageView) hotelView.findViewById(com.dabpumps.d_events.R.id.hotel_icon))
							.setImageDrawable(ViewHelper.getTintedDrawable(context,
									com.dabpumps.d_events.R.drawable.icon_travel_hotel,
									LocalizedText.getInt("buttonBackgroundColor")));

					// Missing text fields show "-" as a placeholder, here and in the other cells.
					ViewHelper.setText(com.dabpumps.d_events.R.id.title,
							row.getOrDefault("name", "-"),
							hotelView);

					ViewHelper
							.setText(
									com.dabpumps.d_events.R.id.cell_1_title,
									LocalizedText.getLocalized("traveldetails_label_checkindate"),
									hotelView);

					ViewHelper
							.setText(
									com.dabpumps.d_events.R.id.cell_2_title,
									LocalizedText.getLocalized("traveldetails_label_checkoutdate"),
									hotelView);

					// Check-in uses the "from" datetime and check-out the "to" datetime, both
					// shown as dates only.
					ViewHelper.setText(com.dabpumps.d_events.R.id.cell_1_text,
							DateFormatter2.formatDate(context, row.get("checkinfromdatetime")),
							hotelView);

					ViewHelper.setText(com.dabpumps.d_events.R.id.cell_2_text,
							DateFormatter2.formatDate(context, row.get("checkouttodatetime")),
							hotelView);

					// Every cell gets 40 of bottom padding; top padding is nonzero only for the
					// first.
					hotelView.setPadding(0, paddingTop, 0, 40);
					containerLayout.addView(hotelView);
				} else if (row.get("traveltype").equals("flight")) {

					View planeView = LayoutInflater.from(context).inflate(
							com.dabpumps.d_events.R.layout.cell_travel_details_plane, null);

					// Only "inbound" gets the arrival icon; any other flighttype, including a
					// missing value, gets the departure icon.
					if (row.get("flighttype").equals("inbound")) {
						((ImageView) planeView
								.findViewById(com.dabpumps.d_events.R.id.flight_icon))
								.setImageDrawable(ViewHelper.getTintedDrawable(context, com.dabpumps.d_events.R.drawable.icon_travel_arrive,
										LocalizedText.getInt("buttonBackgroundColor")));
					} else {
						((ImageView) planeView
								.findViewById(com.dabpumps.d_events.R.id.flight_icon))
								.setImageDrawable(ViewHelper.getTintedDrawable(context, com.dabpumps.d_events.R.drawable.icon_travel_leave,
										LocalizedText.getInt("buttonBackgroundColor")));
					}

					// Title reads origin, the localized connecting word, then destination; a
					// missing origin yields "- to" followed by the destination.
					ViewHelper.setText(com.dabpumps.d_events.R.id.title,
							row.getOrDefault("flightorigin", "-") + " "
									+ LocalizedText.getLocalized("traveldetails_label_to")
									+ " "
									+ row.getOrDefault("flightdestination", "-"),
							planeView);

					// Inbound flights show the arrival date, all others the departure date,
					// matching the icon choice above.
					if (row.get("flighttype").equals("inbound")) {
						ViewHelper.setText(
								com.dabpumps.d_events.R.id.subtitle,
							DateFormatter2.formatDate(context, row.get("arrivaldatetime")),
								planeView);
					} else {
						ViewHelper.setText(
								com.dabpumps.d_events.R.id.subtitle,
							DateFormatter2.formatDate(context, row.get("departuredatetime")),
								planeView);
					}

					ViewHelper
							.setText(
									com.dabpumps.d_events.R.id.cell_1_title,
									LocalizedText.getLocalized("traveldetails_label_time"),
									planeView);

					ViewHelper
							.setText(
									com.dabpumps.d_events.R.id.cell_2_title,
									LocalizedText.getLocalized("traveldetails_label_airline"),
									planeView);

					ViewHelper
							.setText(
									com.dabpumps.d_events.R.id.cell_3_title,
									LocalizedText.getLocalized("traveldetails_label_flightnumber"),
									planeView);

					String traveltime;
					
					// The time follows the same inbound/other split as the date subtitle.
					if(row.get("flighttype").equals("inbound")) {
						traveltime = DateFormatter2.formatTime(context,
								row.get("arrivaldatetime"));
						
					} else {
						traveltime = DateFormatter2.formatTime(context,
								row.get("departuredatetime"));
						
					}
					
					// An empty formatted time is replaced so this cell shows the same "-"
					// placeholder as the others.
					if(traveltime.equals("")) {
						traveltime = "-";
					}
					
					ViewHelper.setText(com.dabpumps.d_events.R.id.cell_1_text,
							traveltime, planeView);

					ViewHelper.setText(com.dabpumps.d_events.R.id.cell_2_text,
							row.getOrDefault("airline", "-"), planeView);

					ViewHelper.setText(com.dabpumps.d_events.R.id.cell_3_text,
							row.getOrDefault("flightnumber", "-"),
							planeView);

					planeView.setPadding(0, paddingTop, 0, 40);
					containerLayout.addView(planeView);
				} else {
					View infoView = LayoutInflater
							.from(context)
							.inflate(
									com.dabpumps.d_events.R.layout.cell_travel_details_information,
									null);

					// The description has no "-" default, unlike the hotel and flight fields.
					ViewHelper.setText(
							com.dabpumps.d_events.R.id.information_text,
							row.get("description"), infoView);

					((ImageView) infoView.findViewById(com.dabpumps.d_events.R.id.information_icon))
							.setImageDrawable(ViewHelper.getTintedDrawable(context, com.dabpumps.d_events.R.drawable.icon_travel_info,
									LocalizedText.getInt("buttonBackgroundColor")));

					infoView.setPadding(0, paddingTop, 0, 40);
					containerLayout.addView(infoView);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The screen view is recorded once the host activity is created, separately from data
		// loading.
		Analytics.trackScreen(this, Analytics.screenInfo("90",
				"detail", null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in fragmentView because showTravelDetails looks up its child
		// views there.
		fragmentView = inflater.inflate(com.dabpumps.d_events.R.layout.fragment_travel_details,
				container, false);
		return fragmentView;
	}

	/**
	 * The String result is an error message, but onPostExecute ignores it and redraws whether or
	 * not the request succeeded.
	 */
	private class GetTravelDetailsTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			showTravelDetails();
		}

		// Returns an error message, or null when the details were stored.
		@Override
		protected String doInBackground(
				Void... params) {
			Context context = getContext();
			// Stays null when there is no context, so no request is made and the task reports no
			// error.
			String status = null;

			if (context != null) {
				DbRow user = UserSession.getUser(context);

				List<NameValuePair> nameValuePairs = new ArrayList<>();
				// The request is scoped to the signed-in registrant and the current event's id.
				nameValuePairs.add(new BasicNameValuePair("registrantid",
						user.get("id")));
				nameValuePairs.add(new BasicNameValuePair("eventid", Event.getInstance()
						.getId()));

				String result = ApiClient.request(
						"traveldetail/get", nameValuePairs,
						context);

				try {
					JSONObject jsonObject = new JSONObject(result);
					String newStatus = jsonObject.getString("status");
					// The status is compared as the string "200"; any other value takes the
					// server's "error" text as the message.
					if (newStatus.equals("200")) {
						JsonStore.store("traveldetails",
								jsonObject.getJSONArray("data"));
					} else {
						status = jsonObject.getString("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = "Something went wrong";
				}
			}

			return status;
		}
	}
}
