/*
 * Shows places from the local database as markers on a map, either all places under one parent or
 * only those in a set of named groups, plus an optional highlighted marker at a given position.
 * The fragment returns a FrameLayout with id U and places a retained child map fragment in it, and
 * that child requests the map once its activity is created. A LoadMap task waits until the shared
 * map field is set, then builds marker options and camera bounds off the UI thread. On the UI
 * thread it adds the markers and records marker-to-place ids in markerIds, which an info window
 * click uses to open the place detail screen.
 */
package com.melvovio.app.modules.places;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dabpumps.d_events.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.androidmapsextensions.MarkerOptions;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens for info window clicks so a tapped marker can lead to the detail screen of its place.
 */
public class PlacesMapFragment extends Fragment
		implements com.androidmapsextensions.GoogleMap.OnInfoWindowClickListener {

	/**
	 * When null, places are chosen by parentId; otherwise only places in these groups are loaded.
	 */
	private ArrayList<String> groupNames;
	private com.androidmapsextensions.SupportMapFragment mapFragment;
	com.androidmapsextensions.GoogleMap map;
	/**
	 * Serves as the container view id and as the id used to find and replace the map fragment.
	 */
	public static int U = 5232813;
	private FrameLayout container;
	private String parentId;
	private String highlightId;
	private double latitude;
	private double longitude;
	/**
	 * Holds only the markers currently on the map: each load clears it in onPreExecute and refills
	 * it in onPostExecute.
	 */
	private HashMap<com.androidmapsextensions.Marker, String> markerIds = new HashMap<com.androidmapsextensions.Marker, String>();
	/**
	 * Set when onCreateView reuses the existing container, so onActivityCreated does not add a
	 * second map fragment.
	 */
	private boolean viewRecreated;
	LoadMap loadTask;

	private void initMap() {
		mapFragment.getExtendedMapAsync(new MapReadyCallback(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The retained map fragment already sits inside the reused container.
		if (viewRecreated)
			return;

		// The lookup goes through the activity's fragment manager, but a newly created map is
		// added with the child fragment manager.
		mapFragment = (com.androidmapsextensions.SupportMapFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(U);

		if (mapFragment == null) {
			mapFragment = MySupportMapFragment.newInstance(this);
			mapFragment.setRetainInstance(true);

			getChildFragmentManager().beginTransaction()
					.replace(PlacesMapFragment.U, mapFragment)
					.commit();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Either location permission is enough to turn on the my-location layer; with no map yet,
		// nothing changes.
		if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (map != null) {
				map.setMyLocationEnabled(true);
			}
		}
	}

	/**
	 * Every path that stores a list starts a new load, and any running load is cancelled first.
	 */
	public void setGroupNames(ArrayList<String> groupNames) {
		// Clearing a list that was set stores null, so the reload then selects places by parentId;
		// there is nothing to sort.
		if(this.groupNames != null && groupNames == null){

			if(groupNames != null || this.groupNames == null)
				return;


			this.groupNames = groupNames;

			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
				loadTask.cancel(true);

			loadTask = new LoadMap();
			loadTask.execute();
			return;
		}

		if(this.groupNames == null && groupNames == null)
			return;

		this.groupNames = groupNames;
		// Sorts the caller's list in place, because the field refers to that same list.
		Collections.sort(this.groupNames);

		// cancel(true) interrupts the task, and the waiting loop in doInBackground stops on
		// isCancelled.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);

		loadTask = new LoadMap();
		loadTask.execute();
	}

	/**
	 * A non-null highlightId adds an extra marker at latitude/longitude and centres the camera
	 * there instead of fitting all markers.
	 */
	public static PlacesMapFragment newInstance(String parentId, String highlightId, double latitude, double longitude, ArrayList<String> groupNames) {
		PlacesMapFragment f = new PlacesMapFragment();
		f.parentId = parentId;
		f.highlightId = highlightId;
		f.latitude = latitude;
		f.longitude = longitude;
		f.groupNames = groupNames;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call creates the container. Later calls detach that same container from its
		// old parent and return it, so the map fragment inside it is kept.
		if (this.container == null) {
			this.container = new FrameLayout(getActivity());
			this.container.setId(U);
		} else {
			((ViewGroup) this.container.getParent()).removeView(this.container);
			viewRecreated = true;
		}

		return this.container;
	}

	/**
	 * Map fragment that reports back to its owner. It clears the owner's map when its view is
	 * destroyed, so the shown code skips map calls until initMap runs again.
	 */
	public static class MySupportMapFragment extends com.androidmapsextensions.SupportMapFragment {
		PlacesMapFragment mapOwner;

		public static MySupportMapFragment newInstance(PlacesMapFragment mapOwner) {
			MySupportMapFragment map = new MySupportMapFragment();
			map.mapOwner = mapOwner;
			return map;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			mapOwner.map = null;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// mapOwner is null if this fragment was created without newInstance, and then no map
			// is requested.
			if (mapOwner != null)
				mapOwner.initMap();
		}
	}

	/**
	 * doInBackground fills options and boundsBuilder; onPostExecute reads them on the UI thread.
	 */
	class LoadMap extends AsyncTask<Void, Void, Void> {
		private List<Options> options;
		private LatLngBounds.Builder boundsBuilder;

		//Ids of places already added, used to prevent duplicate markers
		private HashSet<String> addedIds = new HashSet<String>();

		public class Options {
			public String placeId;
			public MarkerOptions markerOptions;
			public LatLng position;
			public Options(String placeId, MarkerOptions markerOptions, LatLng position) {
				this.placeId = placeId;
				this.markerOptions = markerOptions;
				this.position = position;
			}
		}

		/**
		 * Returns one Options per distinct place id. The LEFT JOIN can return a place once per
		 * markericon value, and only its first row becomes a marker: for rows A, A, B the result
		 * is [A, B].
		 */
		public List<Options> parseCursor(Cursor cursor){
			List<Options> options = new ArrayList<>();
			int idIndex = cursor.getColumnIndex("id");
			int latIndex = cursor.getColumnIndex("lat");
			int lngIndex = cursor.getColumnIndex("lon");
			int titleIndex = cursor.getColumnIndex("title");
			int markerIndex = cursor.getColumnIndex("marker");
			Bitmap icon;

			// Default icon: the bitmap loaded from the localized navigationMarker text, or the
			// marker_premium resource when that text is empty or nothing loads.
			String onNavigation = LocalizedText.getString("navigationMarker");

			if (StringUtils.isEmpty(onNavigation))
				icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium)).getBitmap();
			else {
				Drawable drawable = ImageLoader.loadDrawable(onNavigation);
				if (drawable == null)
					icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium)).getBitmap();
				else {
					icon = ((BitmapDrawable) drawable).getBitmap();
				}
			}

			if (cursor.moveToFirst()) {
				do {

					// In a do-while, continue still runs moveToNext, so skipping a duplicate does
					// not stall the loop.
					if(addedIds.contains(cursor.getString(idIndex)))
						continue;

					com.google.android.gms.maps.model.LatLng latLng;
					double lat = cursor.getDouble(latIndex);
					double lon = cursor.getDouble(lngIndex);

					// The place's own marker icon from the joined metavalue; when this is null,
					// the default icon is used.
					Bitmap _icon = ImageLoader.loadBitmap(cursor.getString(markerIndex));

					latLng = new com.google.android.gms.maps.model.LatLng(lat, lon);

					if (_icon == null)
						options.add(new Options(cursor.getString(idIndex),
								new MarkerOptions()
										.icon(BitmapDescriptorFactory.fromBitmap(icon))
										.position(latLng)
										.title(DensityUtils.formatTitle(Html.fromHtml(cursor.getString(titleIndex)).toString())), latLng));
					else
						options.add(new Options(cursor.getString(idIndex),
								new MarkerOptions()
										.icon(BitmapDescriptorFactory.fromBitmap(_icon))
										.position(latLng)
										.title(DensityUtils.formatTitle(Html.fromHtml(cursor.getString(titleIndex)).toString())), latLng));

					addedIds.add(cursor.getString(idIndex));

				} while (cursor.moveToNext());
			}

			return options;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before loading, and removes every old marker from the map
			// along with its id entry.
			Iterator it = markerIds.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				((com.androidmapsextensions.Marker)pairs.getKey()).remove();
				it.remove();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The fragment is no longer attached, so the results are dropped.
			if (getActivity() == null)
				return;

			// A highlighted place opens the map at zoom 10 on its position. Otherwise the camera
			// fits all markers with 70 pixels of padding, and with no markers the bounds are not
			// built.
			if (highlightId != null)
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), 10));
			else {
				if(options.size() > 0) {
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
							boundsBuilder.build(),
							70);

					if (map != null)
						map.animateCamera(cu);
				}
			}

			// Markers are added and recorded only while a map exists.
			for (Options opt : options) {
				if (map != null)
					markerIds.put(map.addMarker(opt.markerOptions), opt.placeId);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Wait until the map is ready
			while (map == null && !isCancelled()) {
				// An interrupt from cancel(true) is caught here, and the loop condition then sees
				// isCancelled and exits.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Preload the marker icons
			final List<DbRow> rows = DatabaseHelper.rawQueryList("SELECT value FROM metavalues WHERE parentType == 'place' AND type == 'markericon'");
			// Loads every place marker icon up front, so parseCursor's per-row loadBitmap calls
			// work from the same ImageLoader.
			for (DbRow row : rows)
				if (row.has("value"))
					ImageLoader.loadBitmap(row.get("value", false));

			// Coordinates are compared as text with '0.000000', so places stored with a zero
			// latitude or longitude are left out.
			if (groupNames == null) {
				String sql = "SELECT places.id," +
						" places.lat," +
						" places.title," +
						" places.lng AS lon," +
						" metavalues.value AS marker" +
						" FROM places" +
						" LEFT OUTER JOIN metavalues ON metavalues.parentId == places.id AND metavalues.parentType == 'place' AND metavalues.type == 'markericon'" +
						" WHERE places.parentId == ?" +
						" AND lat != '0.000000'" +
						" AND lon != '0.000000'" +
						" ORDER BY title";

				options = parseCursor(DatabaseHelper.getDatabase().rawQuery(sql, new String[]{parentId}));
			} else {
				StringBuilder marks = new StringBuilder();
				// One placeholder per group name, for example ["Hall A", "Hall B"] gives "?,?".
				for (String groupName : groupNames) marks.append(marks.length() == 0 ? "?" : ",?");
				String sql = "SELECT places.id," +
						" places.lat," +
						" places.title," +
						" places.lng AS lon," +
						" metavalues.value AS marker" +
						" FROM places" +
						" LEFT OUTER JOIN metavalues ON metavalues.parentId == places.id AND metavalues.parentType == 'place' AND metavalues.type == 'markericon'" +
						" WHERE places.id IN (SELECT itemid FROM groupitems WHERE groupid IN (SELECT id FROM groups WHERE groups.name IN (" + marks + ")))" +
						" AND lat != '0.000000'" +
						" AND lon != '0.000000'" +
						" ORDER BY title";
				// Group names are bound to the placeholders in the order of the sorted list.
				net.sqlcipher.Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, groupNames.toArray(new String[0]));
				options = parseCursor(cursor);
			}

			// The highlight marker is added after the database rows and is not checked against
			// addedIds. Its title is the exhibitor name found by the id with "ex:" removed, so
			// "ex:42" looks up id "42".
			if (highlightId != null) {
				Bitmap icon;

				String onNavigation = LocalizedText.getString("navigationMarker");

				if (StringUtils.isEmpty(onNavigation))
					icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium)).getBitmap();
				else {
					Drawable drawable = ImageLoader.loadDrawable(onNavigation);
					if (drawable == null)
						icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium)).getBitmap();
					else {
						icon = ((BitmapDrawable) drawable).getBitmap();
					}
				}

				options.add(new Options(highlightId,
						new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromBitmap(icon))
								.position(new com.google.android.gms.maps.model.LatLng(latitude, longitude))
								.title(Html.fromHtml(DatabaseHelper.findOne("exhibitors", "id", highlightId.replace("ex:", ""))
										.getValue("name")).toString()),
						new com.google.android.gms.maps.model.LatLng(latitude, longitude)));
			}

			// The bounds cover every option, including the highlight marker.
			boundsBuilder = new LatLngBounds.Builder();

			for (Options opt : options)
				boundsBuilder.include(opt.position);

			return null;
		}
	}

	@Override
	public void onInfoWindowClick(com.androidmapsextensions.Marker marker) {
		// Maps the tapped marker to its place id. The highlight marker opens nothing; any other
		// marker opens PLACE_DETAIL with that id as the "id" extra.
		String t = markerIds.get(marker);
		if (highlightId != null && t.equals(highlightId))
			return;

		Intent in = new Intent();
		in.putExtra("id", markerIds.get(marker));

		Navigator.navigate(getActivity(), in, Navigator.PLACE_DETAIL, LocalizedText.getLocalized("place_title_detail"));
	}
}
