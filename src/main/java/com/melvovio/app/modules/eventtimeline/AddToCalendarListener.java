/*
 * Click handler that turns the session shown in the detail fragment into a calendar entry. For
 * meetings it collects the attendee names into the entry's description, logs a tracking event,
 * then hands the start and end dates, session name and the given location to
 * AddressUtils.addToCalendar.
 */
package com.melvovio.app.modules.eventtimeline;

import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Tracker;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

class AddToCalendarListener implements View.OnClickListener {

	final SessionDetailFragment fragment;
	final String location;

	AddToCalendarListener(SessionDetailFragment fragment, String location) {
		this.fragment = fragment;
		this.location = location;
	}

	@Override
	public void onClick(View view) {

		String attendees = "";

		// Meetings list their attendees in the calendar entry description
		if(fragment.sessionRow.getOrDefault("meeting", "0").equals("1")) {
			for (DbRow row : (List<DbRow>) fragment.getAttendees(fragment.sessionId)) {
				// Each attendee adds one "firstname name" line ending in a newline.
				attendees += row.get("firstname") + " " +row.get("name") + "\n";
			}

		}

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		Tracker.instance.trackEvent("addtocalendar", "session",
				fragment.sessionRow.getOrDefault("id", ""));

		AddressUtils.addToCalendar(fragment.getHostActivity(),
				fragment.sessionRow.get("startdate"),
				fragment.sessionRow.get("enddate"),
				fragment.sessionRow.getOrDefault("name", ""), attendees, location,
				false);
	}
}
