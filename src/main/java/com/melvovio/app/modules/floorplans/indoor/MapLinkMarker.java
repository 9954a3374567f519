/*
 * Places a marker that links to another floorplan and opens that map when it is selected or opened
 * with a group filter. Both entry points build the same intent with the map id, the event id and
 * doNotRemoveSelection, and navigate with the marker's title.
 */
package com.melvovio.app.modules.floorplans.indoor;

import android.content.Intent;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;

import java.util.ArrayList;

public class MapLinkMarker extends Marker {

	/**
	 * These are read from the linked map's row: its own id, its event and its title, and they are
	 * reused for every navigation.
	 */
	public String mapId, eventId;
	public String markerTitle;
	
	public MapLinkMarker(BaseFragment map, DbRow map_link, String xField, String yField, float scale) {
		super(map, map_link, xField, yField, "title", scale);
		mapId = map_link.get("id");
		eventId = map_link.get("eventid");
		markerTitle = map_link.get("title");
	}
	
	@Override
	public void onSelect() {
		// The base onSelect runs first and does nothing, so selecting this marker just navigates.
		super.onSelect();
		Intent i = new Intent();
		i.putExtra("mapid", mapId);
		i.putExtra("eventid", eventId);
		i.putExtra("doNotRemoveSelection", true);
		Navigator.navigate(map.getActivity(), i, Navigator.MAP, markerTitle);
	}


	/**
	 * This behaves like onSelect but does not call super, and it adds groupid only when a list is
	 * given, so a null list opens the map without a group filter.
	 */
	public void openWithGroups(ArrayList<String> groups) {
		Intent i = new Intent();
		i.putExtra("mapid", mapId);
		i.putExtra("eventid", eventId);
		i.putExtra("doNotRemoveSelection", true);
		if (groups != null) {
			i.putExtra("groupid", groups);
		}
		Navigator.navigate(map.getActivity(), i, Navigator.MAP, markerTitle);
	}	

	

}
