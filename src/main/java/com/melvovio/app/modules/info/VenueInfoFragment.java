/*
 * Builds a detail screen for one venue. It reads the venue row from the local database by id,
 * fills the header text and colors, then adds tappable action rows for phone, fax, email and
 * website, plus images, Facebook and Twitter rows when those fields exist. In onActivityCreated it
 * creates a child map fragment if none is found. That child calls initMap from its own
 * onActivityCreated, which requests the map asynchronously. The id survives recreation through the
 * saved-state bundle.
 */
package com.melvovio.app.modules.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

public class VenueInfoFragment extends BaseFragment {

	View rootView;
	String venueId;
	DbRow venue;
	com.androidmapsextensions.SupportMapFragment mapFragment;
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A missing launcher id argument is tracked as null.
    	Tracker.instance.track("launcher", getArguments().getString("launcherid", null));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(com.dabpumps.d_events.R.layout.infovenue, container, false);

		venueId = getArguments().getString("id");

		// The screen is tracked with the argument id before the saved-state fallback below, so
		// this may be null when only saved state holds the id.
		Analytics.trackScreen(this, Analytics.screenInfo("21", "detail", venueId));

		// The saved id is used only when the arguments lack one; an argument id always wins.
		if(savedInstanceState != null && venueId == null){
			venueId = savedInstanceState.getString("id");
		}

        // Takes the first row in venues whose id column matches; every field shown below is read
        // from this row.
        venue = DatabaseHelper.findFirst("venues", "id", venueId);

        ViewHelper.setText(com.dabpumps.d_events.R.id.naamEvent, venue.get("name"), rootView);
		ViewHelper.setText(com.dabpumps.d_events.R.id.address, venue.get("address"), rootView);
		ViewHelper.setText(com.dabpumps.d_events.R.id.description, venue.get("info"), rootView);

		if(venue.has("image1")){
			// Posting queues the icon load to run later on the UI thread, after this method has
			// returned the inflated view.
			rootView.findViewById(com.dabpumps.d_events.R.id.icon).post(new IconLoader(this));
		} else {
			ViewHelper.hide(com.dabpumps.d_events.R.id.icon, rootView);
		}

        // Header and title colors come from localized settings rather than the layout.
        rootView.findViewById(com.dabpumps.d_events.R.id.header).setBackgroundColor(LocalizedText.getInt("titleBackgroundColor"));
        ((TextView) rootView.findViewById(com.dabpumps.d_events.R.id.naamEvent)).setTextColor(LocalizedText.getInt("titleFontColor"));
        ((TextView) rootView.findViewById(com.dabpumps.d_events.R.id.address)).setTextColor(LocalizedText.getInt("titleFontColor"));

		// Each addAction call appends a row and returns a view, whose background is then set to
		// the shared cell background.
		ViewHelper.addAction(rootView, venue.get("telephone"), new VenuePhoneClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_tel, LocalizedText.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		// The fax row gets a null listener, so it has no tap action.
		ViewHelper.addAction(rootView, venue.get("fax"), null, ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_fax, LocalizedText.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		ViewHelper.addAction(rootView, venue.get("email"), new VenueEmailClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_email, LocalizedText.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		ViewHelper.addAction(rootView, venue.get("website"), new VenueWebsiteClickListener(this), 1, ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_website, LocalizedText.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		
		// Same condition as the icon above, so the gallery row appears only when the header icon
		// is loaded.
		if(venue.has("image1")){
			ViewHelper.addAction(rootView, LocalizedText.getLocalized("venue_action_images"), new GalleryClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.icon_photos, LocalizedText.getInt("actionImageOverlayColor")));
		}
		
		if(venue.has("facebookurl")){
			ViewHelper.addAction(rootView, "Facebook", new FacebookClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.sesfb, LocalizedText.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		}

		if(venue.has("twitterurl")){
			ViewHelper.addAction(rootView, LocalizedText.getLocalized("venue_action_twitter"), new TwitterClickListener(this), ViewHelper.getTintedDrawable(getActivity(), com.dabpumps.d_events.R.drawable.sestwit, LocalizedText.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		}

		// Related content is keyed by the row's own id column, not the argument string.
		ViewHelper.addRelatedContent(this, "venue", venue.get("id"), rootView);

		return rootView;
	}

	/**
	 * The child map fragment calls this, so mapFragment must already be assigned, which
	 * onActivityCreated does before adding the child.
	 */
	public void initMap(){
		mapFragment.getExtendedMapAsync(new MapReadyListener(this));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreateView reads back when arguments carry no id.
		outState.putString("id", venueId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Looks for an existing map by container id in the activity's fragment manager.
		mapFragment = ((com.androidmapsextensions.SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(com.dabpumps.d_events.R.id.map));
		// Add the map fragment only when it is not there yet.
		if(mapFragment == null){
			mapFragment = MySupportMapFragment.newInstance(this);
			// Retaining the instance keeps this map fragment alive across configuration changes.
			mapFragment.setRetainInstance(true);
			getChildFragmentManager().beginTransaction().replace(com.dabpumps.d_events.R.id.map, mapFragment).commit();
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Map fragment that tells its owning venue fragment when its own activity is created.
	 */
	public static class MySupportMapFragment extends com.androidmapsextensions.SupportMapFragment {

		VenueInfoFragment venueFragment;

		public static MySupportMapFragment newInstance(VenueInfoFragment venueInfoFragment){
			MySupportMapFragment f = new MySupportMapFragment();
			// The owner is set only here, so an instance built any other way has a null
			// venueFragment.
			f.venueFragment = venueInfoFragment;
			return f;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Map setup is requested only after the superclass has finished its own
			// activity-created work.
			venueFragment.initMap();
		}
	}

	public void showLocation(LatLng latlng){
		// The listener receives the map when it is ready, together with the position to show.
		mapFragment.getExtendedMapAsync(new VenueLocationListener(this, latlng));
	}

}
