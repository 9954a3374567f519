/*
 * Shows a detail screen for one place row, looked up in the local database by the "id" argument:
 * title, address, header colours, an images action cell, HTML info text, metadata and an embedded
 * map. onCreateView builds the screen and creates a nested map fragment, which calls addMarker
 * once its activity exists. addMarker picks a bundled or downloaded marker bitmap, and
 * addMarkerWithIcon queues the marker and a camera move. The options menu adds a share item behind
 * a feature flag; sharing sends the title with a directions link to the address.
 */
package com.melvovio.app.modules.places;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dabpumps.d_events.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.AppConfig2;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.Cell;

import java.util.List;

public class PlaceDetailFragment extends BaseFragment {
	/**
	 * Menu item id given to the share item in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private final int shareItemId = 5782;
	/**
	 * Set in onCreateView and again in onCreateOptionsMenu; most methods use it without a null
	 * check, so they rely on the row being found.
	 */
	DbRow placeData;
	View rootView;
	MySupportMapFragment mapFragment;
    String imageUrls;
	

	@Override
	public void onResume() {
        super.onResume();
        // Runs after onCreateView, so placeData is already loaded here.
        Tracker.Analytics.trackView("place", this.placeData.getValue("id"));
	}

	/**
	 * Map fragment that keeps plain references to its owner, the marker position and the title,
	 * set only through newInstance; when the owner is null, getMapView returns null and
	 * onActivityCreated adds no marker.
	 */
	public static class MySupportMapFragment extends SupportMapFragment {
		public static MySupportMapFragment newInstance(final PlaceDetailFragment placeFragment, final LatLng position, final String title) {
			MySupportMapFragment mySupportMapFragment = new MySupportMapFragment();
			mySupportMapFragment.placeFragment = placeFragment;
			mySupportMapFragment.position = position;
			mySupportMapFragment.title = title;
			return mySupportMapFragment;
		}

		PlaceDetailFragment placeFragment;
		LatLng position;
		String title;

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		/**
		 * Returns the owning fragment's root view, not the map's own view.
		 */
		public View getMapView() {
			if(placeFragment == null){
				return null;
			}
			return placeFragment.getView();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (placeFragment != null) {
				placeFragment.addMarker(position, title);
			}
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// mapFragment is assigned in onCreateView, which runs before this; if there is no map or
		// owner view, the failure is logged and no click listener is set.
		if (mapFragment == null || mapFragment.getMapView() == null) {
			AppConfig2.Dev.log("Place Detail", "Failed to set map click listener");
			return;
		}

		view.findViewById(R.id.viewMap).setOnClickListener(new MapClickListener(this));
	}

    public void share() {
        String eventTitle = placeData.getValueOrDefault("title", "");
        // Uri.encode escapes the address so it survives as a query value, e.g. "Main St 1" becomes
        // "Main%20St%201".
        String routeUrl = "https://www.google.com/maps/dir/?api=1&destination=" + Uri.encode(placeData.getValue("addr"));
        String shareContent = eventTitle + "\n" + routeUrl;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Event.getInstance().getTitle(getActivity()));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

        // Html.fromHtml strips any markup from the text before it is shared.
        ShareHelper.share(getActivity(), Html.fromHtml(shareContent).toString(), null, LocalizedText.getLocalized("place_action_share"), routeUrl);

        Tracker.Analytics.trackAction("share", "place", placeData.getValue("id"));

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other items fall through to the superclass, and the superclass result is returned for
		// the share item as well.
		if(item.getItemId() == shareItemId){
			share();
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is kept; onCreateView falls back to it when the argument lookup finds no
		// row.
		outState.putString("id", placeData.getValue("id"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Menu support is turned on before super.onCreate so that onCreateOptionsMenu is called
		// for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		placeData = DatabaseHelper.findFirst("places", "id", getArguments().getString("id"));

		// The share item is only added when flag "54" is enabled for the event that owns this
		// place.
		if (FeatureFlags.isEnabled("54", placeData.getValue("eventid"))) {
			MenuItem item = menu.add(0, shareItemId, 0, LocalizedText.getLocalized("place_action_share"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			item.setIcon(ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_share, LocalizedText.getInt("navigationColor")));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.infovenue, container, false);
		placeData= DatabaseHelper.findFirst("places", "id", getArguments().getString("id"));
		
		// The saved id is tried only when a saved state exists and the argument lookup returned no
		// row.
		if (savedInstanceState != null && placeData == null) {
			placeData = DatabaseHelper.findFirst("places", "id", savedInstanceState.getString("id"));
		}
		Analytics.trackScreen(this, Analytics.buildScreenName("54", "detail", placeData.getValue("id")));

		((ImageView) rootView.findViewById(R.id.icon)).setVisibility(View.GONE);

		ViewHelper.setText(R.id.naamEvent, placeData.getValueOrDefault("title", ""), rootView);
		ViewHelper.setText(R.id.address, placeData.getValueOrDefault("addr", ""), rootView);

		rootView.findViewById(R.id.header).setBackgroundColor(LocalizedText.getInt("titleBackgroundColor"));
		((TextView) rootView.findViewById(R.id.naamEvent)).setTextColor(LocalizedText.getInt("titleFontColor"));
		((TextView) rootView.findViewById(R.id.address)).setTextColor(LocalizedText.getInt("titleFontColor"));
		
		
		
		
		// Comma-separated list of the main image and any extra images of this place
		imageUrls = "";
		List<DbRow> imagesPlace;
		
		// Each URL is followed by a comma, main image first, e.g. "a.jpg,b.jpg,"; the trailing
		// comma is kept.
		if(placeData.has("imageurl")) {
			imageUrls += placeData.getValue("imageurl") + ",";
		}
		
		// Single quotes in the id are doubled so it stays a valid SQL string literal, e.g. O'Hare
		// becomes O''Hare.
		imagesPlace = DatabaseHelper.rawQueryList("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'place' AND parentId == '" + String.valueOf(placeData.getValue("id")).replace("'", "''") + "'");
		for(DbRow placeAdditionalImage : imagesPlace)
			imageUrls += placeAdditionalImage.getValue("value") + ",";

		// Every appended entry adds a comma, so the length is nonzero exactly when a main image or
		// at least one extra image row exists.
		if(imageUrls.length() > 0) {
			ViewHelper.addActionCell(rootView, LocalizedText.getLocalized("place_action_images"), new OpenGalleryListener(this), (ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_images, LocalizedText.getInt("actionImageOverlayColor")))).setBackgroundDrawable(ViewHelper.getCellBackground());
		}
		
		if (placeData.has("info"))
        {
			// The info is rendered as HTML, then linkify is applied using the raw text, and links
			// are drawn in blue.
			Cell information = ViewHelper.addTextCell(rootView, Html.fromHtml(placeData.getText("info", false)));
            ViewHelper.linkify(information.textView, placeData.getText("info", false));
            information.textView.setLinkTextColor(Color.BLUE);
        }

		ViewHelper.addMetadata(this, "place", placeData.getValue("id"), rootView);

        // A map fragment already registered in the activity under PlacesMapFragment.U is reused; a
        // new one is created and put into R.id.map through the child manager only when none is
        // found.
        mapFragment = (MySupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(PlacesMapFragment.U);
        if(mapFragment == null) {
            // lat and lng are parsed as doubles, so a missing or non-numeric value throws here.
            mapFragment = MySupportMapFragment.newInstance(this, new LatLng(Double.parseDouble(placeData.getValue("lat")), Double.parseDouble(placeData.getValue("lng"))), placeData.getValue("title"));
            mapFragment.setRetainInstance(true);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.map, mapFragment)
                    .commit();
		}

		return rootView;
	}

	
	public void addMarker(final LatLng position, final String title) {
		// With a null position nothing is drawn and no marker image is loaded.
		if (position != null) {
			String markerImageUrl = LocalizedText.getString("navigationMarker");

			if (StringUtils.isEmpty(markerImageUrl)) {
				// If the setting is empty, still show the default marker.
				addMarkerWithIcon(position, title, ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium)).getBitmap());
			} else {
				// If the setting has a URL, try to download the image and show that as the marker.
				ImageLoader.loadDrawable(markerImageUrl, new MarkerDrawableCallback(this, position, title));
			}
		}
	}

	void addMarkerWithIcon(final LatLng position, final String title, final Bitmap icon) {
		// getMapAsync hands the map to MarkerAddTask once it is ready, so the marker may be added
		// after this method returns.
		mapFragment.getMapAsync(new MarkerAddTask(this, position, title, icon));

		new CameraPosition.Builder().target(position).zoom(50).build();
		// Posting to the map container runs the camera move on the UI thread after the current
		// message has been handled.
		rootView.findViewById(R.id.map).post(new CameraMoveTask(this, position));
	}
}
