/*
 * Loads every marker for one floorplan from the local database on a background thread and passes
 * the finished list to a listener. run gathers them in a fixed order: links to child maps, then
 * exhibitors assigned to this map, then one session marker per session location. The list is built
 * inside run and handed over only when it is complete.
 */
package com.melvovio.app.modules.floorplans.indoor;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;

public class MarkerLoaderThread extends Thread {
	/**
	 * This fragment is passed to every marker so that the markers can later reach its activity.
	 */
	private BaseFragment mapView;
	private MarkerThreadListener callback;
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private String mapId, eventId;
	/**
	 * Each marker divides its database coordinates by this value to turn them into map units.
	 */
	private float scale;
	
	public MarkerLoaderThread(BaseFragment mapView, MarkerThreadListener callback, String mapId, String eventId, float scale) {
		this.mapView = mapView;
		this.callback = callback;
		this.mapId = mapId;
		this.eventId = eventId;
		this.scale = scale;
	}
	
	
	@Override
    public void run() {
        super.run();
        //parsing the map links
        for (DbRow exhibitor : DatabaseHelper.queryWhereEquals("map", "parentId", mapId)) {
	        MapLinkMarker marker = new MapLinkMarker(mapView, exhibitor, "x", "y", scale);            
            markers.add(marker);
        }

        //Parsing the other markers
        for (DbRow exhibitor : DatabaseHelper.queryWhereEquals("exhibitors", "mapid", mapId)) {
	        ExhibitorMarker marker = new ExhibitorMarker(mapView, exhibitor, "x1", "y1", scale);
	        // An exhibitor is kept only if both coordinates are non-zero, so a row with x1 set but
	        // y1 at 0 is dropped as unplaced.
	        if (marker.relX != 0 && marker.relY != 0)
	        	markers.add(marker);
        }
        
        // quotes are doubled so the id cannot break out of the SQL string literal
        String safeMapId = mapId == null ? null : mapId.replace("'", "''");
        // GROUP BY location collapses sessions in the same room to one row, so each location gets
        // a single marker.
        String rawCommand = String.format("SELECT * FROM sessions WHERE mapid == '%1$s' GROUP BY location", safeMapId);
        for (DbRow session : DatabaseHelper.rawQueryList(rawCommand)) {
	        SessionMarker marker = new SessionMarker(mapView, session, "xpos", "ypos", scale);
	        if (marker.relX != 0 && marker.relY != 0)
	        	markers.add(marker);
        }

        // When the thread is started with start(), this callback runs on the worker thread and not
        // on the UI thread. A null callback means the loaded markers are discarded.
        if (callback != null)
        	callback.onMarkersLoaded(markers);
    }
	
	public interface MarkerThreadListener {
		public void onMarkersLoaded(ArrayList<Marker> markers);
	}
}
