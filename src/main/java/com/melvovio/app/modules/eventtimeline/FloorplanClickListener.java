/*
 * Opens the floorplan screen for the fragment's session and records a showonfloorplan tracking
 * event for it.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

class FloorplanClickListener implements View.OnClickListener {
	final SessionDetailFragment fragment;
	final String target;
	
	FloorplanClickListener(
			final SessionDetailFragment detail,
			final String target) {
		this.fragment = detail;
		this.target = target;
	}
	
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
		
		// The event, map and session ids all come from the fragment's sessionRow, so that row must
		// be loaded before this listener fires.
		intent.putExtra("eventid", fragment.sessionRow.getValue("eventid"));
		intent.putExtra("mapid", fragment.sessionRow.getValue("mapid"));
		intent.putExtra("sessionid", fragment.sessionRow.getValue("id"));
		
		Navigator.navigate(fragment.getHostActivity(), intent,
			Navigator.REQUEST_FLOORPLAN, target);
		Tracker.instance.trackEvent("showonfloorplan", "session",
			fragment.sessionId);
	}
}
