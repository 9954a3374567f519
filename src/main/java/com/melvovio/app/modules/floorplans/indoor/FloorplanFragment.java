package com.melvovio.app.modules.floorplans.indoor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The floor plan screen (modules 5 and 72; routes MAP, FLOORPLAN, REQUEST_FLOORPLAN): the plan of the map "mapid",
 * else the event's first top plan, with the exhibitor, session and sub-plan markers of the map tables;
 * a tapped marker opens its screen. With "groupid" (a group's ids) only those groups' exhibitors show;
 * with "sessionid" that session's location is selected.
 */
public class FloorplanFragment extends BaseFragment implements MarkerLoaderThread.MarkerThreadListener {

	FloorplanView floorplan;
	DbRow mapRow;
	Bitmap plan;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		floorplan = (FloorplanView) inflater.inflate(R.layout.fragment_floorplan, container, false);
		String mapId = getArgs().getString("mapid");
		mapRow = mapId != null ? DatabaseHelper.findFirst("map", "id", mapId)
				: DatabaseHelper.queryFirstMatching("map", "eventid == ? AND parentId == '0'", new String[]{getArgs().getString("eventid", Event.getInstance().getId())});
		if (mapRow.has("id")) ImageLoader.loadBitmap(mapRow.get("imageurl"), this::onPlanLoaded);
		return floorplan;
	}

	/** The plan's image is in (null: it could not be had): the markers' points are scaled from the map's width to the image's. */
	void onPlanLoaded(Bitmap bitmap) {
		plan = bitmap;
		float scale = bitmap != null ? Float.parseFloat(mapRow.getOrDefault("width", String.valueOf(bitmap.getWidth()))) / bitmap.getWidth() : 1;
		new MarkerLoaderThread(this, this, mapRow.get("id"), mapRow.get("eventid"), scale).start();
	}

	@Override
	public void onMarkersLoaded(final ArrayList<Marker> markers) {
		final ArrayList<String> groups = getArgs().getStringArrayList("groupid");
		if (groups != null) markers.removeIf(marker -> marker instanceof ExhibitorMarker && DatabaseHelper.queryAllMatching("groupitems",
				"itemtable == 'exhibitor' AND itemid == ?", new String[]{((ExhibitorMarker) marker).id}).stream().noneMatch(item -> groups.contains(item.get("groupid"))));
		final DbRow session = DatabaseHelper.findFirst("sessions", "id", getArgs().getString("sessionid", ""));
		floorplan.post(() -> {
			floorplan.show(plan, plan != null ? plan.getWidth() : Integer.parseInt(mapRow.getOrDefault("width", "0")), markers);
			for (Marker marker : markers) if (marker instanceof SessionMarker && marker.description.equals(session.get("location"))) marker.onSelect();
		});
	}
}
