/*
 * A floor plan marker for a session location, built from a session row whose location column also
 * labels the marker. When selected, it queries every session on the same map at the same location,
 * with its speaker's full name, in date and start-time order. These are turned into a list of date
 * strings, each followed by its sessions. SessionDialog shows that list in a RecyclerView titled
 * with the location.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

/** A session location on the floor plan: selected, it lists the sessions held there by day; a session opens its detail. */
public class SessionMarker extends Marker {

	/**
	 * Copied from the row at construction. The query matches on both, so a location of the same
	 * name on another map is kept apart.
	 */
	private String location, mapId;

	public SessionMarker(BaseFragment map, DbRow session, String xField, String yField, float scale) {
		super(map, session, xField, yField, "location", scale);
		location = session.get("location");
		mapId = session.get("mapid");
	}

	@Override
	public void onSelect() {
		super.onSelect();
		List<Object> items = new ArrayList<Object>();
		String date = null;
		// ORDER BY date keeps each day's sessions together, which the header step below depends
		// on.
		for (DbRow session : DatabaseHelper.queryRaw("SELECT sessions.*, speakers.firstname || ' ' || speakers.name AS speakername FROM sessions"
				+ " LEFT JOIN speakers ON speakers.id == sessions.speaker WHERE sessions.mapid == ? AND sessions.location == ? ORDER BY date, starttime",
				new String[]{mapId, location})) {
			// A header is added each time the date changes: sessions on dates A, A, B give items
			// A, s1, s2, B, s3.
			if (!session.get("date").equals(date)) {
				date = session.get("date");
				items.add(date);
			}
			// When no speaker matches the LEFT JOIN, speakername is NULL, because SQLite's || with
			// NULL yields NULL.
			items.add(new Attendee(session.get("id"), session.get("name"), session.get("starttime") + "-" + session.get("endtime"), session.get("speakername"), null));
		}
		// A new dialog with freshly queried items is built on every selection.
		new SessionDialog(map.getActivity(), items).show();
	}

	public class SessionDialog extends Dialog {
		private final List<Object> items;
		private final FragmentActivity activity;

		SessionDialog(FragmentActivity activity, List<Object> items) {
			super(activity);
			this.activity = activity;
			this.items = items;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_session_marker);
			((TextView) findViewById(R.id.title)).setText(location);
			RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
			list.setLayoutManager(new LinearLayoutManager(activity));
			list.setAdapter(new SessionListAdapter(items, activity));
			TextView close = (TextView) findViewById(R.id.close);
			close.setText(LocalizedText.getLocalized("general_alert_button_close"));
			close.setOnClickListener(new DismissClickListener(this));
		}
	}
}
