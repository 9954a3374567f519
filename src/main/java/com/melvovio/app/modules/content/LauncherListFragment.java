/*
 * Builds the list screen for one launcher record. It reads the launcher id from the fragment
 * arguments, looks up that launcher's module type in the "launchers" table, and runs a query for
 * that type limited to the current event. Places, attendees, sponsors, speakers, sessions and
 * exhibitors all feed the same adapter and cell layout, and sessions get a date header row
 * whenever the date changes. Tapping an Attendee row returns a path made from launcherId and the
 * row's id as the result, then closes the screen. For that reason launcherId must already be set
 * in onViewCreated before any click.
 */
package com.melvovio.app.modules.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DateFormatter2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.ActionMenuHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LauncherListFragment extends BaseListViewFragment {

	/**
	 * Read once in onViewCreated from the "launcherid" argument and later used to build the path
	 * that onListItemClick returns.
	 */
	private String launcherId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inherited rootView outlives view destruction. When it is reused, it must be detached
		// from its old parent first, because Android throws IllegalStateException when a view that
		// still has a parent is added again.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.listview, container,false);
		} else {
			viewReused = true;
			if (rootView.getParent() instanceof ViewGroup) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		final Context context = getContext();
		// A detached fragment has no context for building the adapter or the date headers, so
		// nothing is loaded.
		if(context == null) return;
		
		launcherId = getArguments().getString("launcherid");
		
		DbRow launcher = DatabaseHelper.findFirst("launchers", "id", launcherId);
		
		
		// Stays empty when the module type matches no branch, so the adapter then shows an empty
		// list.
		List list = new ArrayList();
		String moduleType = launcher.getOrDefault("moduletypeid", "");
		if(moduleType.equals(FeatureFlags.moduleTypes.get(FeatureFlags.places))){
			String q = String.format("SELECT * FROM places WHERE eventid = '%1$s' ORDER BY title ASC", Event.getInstance().getId());
			list = ListLoader.loadList(q, new ListLoader.TCListHelperObject("title", "addr", "imageurl"), false);
		}
		else if(moduleType.equals(FeatureFlags.moduleTypes.get(FeatureFlags.attendees))){
			// The concatenated full_name column is both the sort key and the first field shown in
			// each cell.
			String query = String.format("SELECT firstname || ' ' || name as full_name, attendees.* FROM attendees WHERE eventid = '%1$s' ORDER BY full_name ASC", Event.getInstance().getId());
			list = ListLoader.loadList(query, new ListLoader.TCListHelperObject("full_name", "company", "imageurl"), false);
		}
		
		
		else if(moduleType.equals(FeatureFlags.moduleTypes.get(FeatureFlags.sponsors))){
			String q = String.format("SELECT * FROM sponsors WHERE eventid = '%1$s' ORDER BY name ASC", Event.getInstance().getId());
			// No second-field column is given for sponsors.
			list = ListLoader.loadList(q, new ListLoader.TCListHelperObject("name", null, "imageurl"), false);
		}
		else if(moduleType.equals(FeatureFlags.moduleTypes.get(FeatureFlags.speakers))){
			// Rows show full_name but are ordered by the name column alone, which differs from the
			// attendee branch.
			String query = String.format("SELECT firstname || ' ' || name as full_name, speakers.* FROM speakers WHERE eventid = '%1$s' ORDER BY name ASC", Event.getInstance().getId());
			list = ListLoader.loadList(query, new ListLoader.TCListHelperObject("full_name", "company", "imageurl"), false);
		}
		else {
			HashMap<String, String> moduleTypes = FeatureFlags.moduleTypes;
			FeatureFlags.ensureModuleTypes(moduleTypes);
			if(moduleType.equals(moduleTypes.get("sessions"))){
				// Only rows with meeting = '0' are kept. line2 becomes "starttime - endtime", for
				// example "09:00 - 10:30". Sorting by date first is what lets the loop below group
				// rows under headers.
				String q = String.format("SELECT starttime || ' - ' || endtime as line2, sessions.* FROM sessions WHERE meeting = '0' AND eventid = '%1$s' ORDER BY date, starttime, name ASC", Event.getInstance().getId());
				List<DbRow> sessies = DatabaseHelper.getList(q);
				String prevD = "";
				list = new ArrayList();
				for (DbRow sessie : sessies) {
					String d = sessie.getOrDefault("date", "");
					// Because rows arrive sorted by date, each distinct date adds one header.
					// Dates A, A, B give header A, s1, s2, header B, s3.
					if(!d.equals(prevD)){
						list.add(DateFormatter2.createDateHeader(context, d, "dd/MM/yyyy"));
						prevD = d;
					}
					// Sessions are wrapped in the same Attendee type as the other lists, so
					// onListItemClick accepts them while skipping headers.
					Attendee session = new Attendee(sessie, "id", "name", "line2", null, "imageurl");
					list.add(session);
				}
			}
			else if(moduleType.equals(FeatureFlags.moduleTypes.get(FeatureFlags.exhibitors))){
				String query = String.format("SELECT * FROM exhibitors WHERE eventid = '%1$s' ORDER BY name ASC", Event.getInstance().getId());
				list = ListLoader.loadList(query, new ListLoader.TCListHelperObject("name", "booth", "imageurl"), false);
			}
		}

		// Header objects and items share one list and one adapter, whatever the module type.
		Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(context, list);
		adapter.setCellLayout(R.layout.cell_tcobject);
		
		setListAdapter(adapter);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		new ActionMenuHelper(this).createOptionsMenu(menu, inflater);
		
	}
	
	
	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
		super.onListItemClick(list, v, position, id);
		Object o = list.getItemAtPosition(position);
		// Date headers and any other non-Attendee rows are ignored; instanceof is already false
		// for null.
		if(o == null || !(o instanceof Attendee)) return;
		Attendee attendee = (Attendee) o;
		
		Intent i = new Intent();
		// With launcherId "12" and item id "7", the result is "path:launcherId:12/detailId:7".
		i.putExtra("path", "path:launcherId:" + launcherId + "/detailId:" + attendee.getId());
		setResult(Activity.RESULT_OK, i);
		Navigator.close(this);
	}

}
