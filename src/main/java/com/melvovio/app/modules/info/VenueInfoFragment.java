package com.melvovio.app.modules.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.AppConfig;

public class VenueInfoFragment extends BaseFragment {

	View rootView;
	String venueId;
	DbRow venue;
	skjfnskeroirteq.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.sviapqwqwpteorp_2 mapFragment;
    
    @Override
    public void T() {
    	super.T();
    	Tracker.instance.track("launcher", g().getString("launcherid", null));
    }

	@Override
	public View begkelgelgbkewg(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(com.dabpumps.d_events.R.layout.infovenue, container, false);

		venueId = g().getString("id");

		Analytics.trackScreen(this, Analytics.screenInfo("21", "detail", venueId));

		if(savedInstanceState != null && venueId == null){
			venueId = savedInstanceState.getString("id");
		}

        venue = DatabaseHelper.findFirst("venues", "id", venueId);

        ViewHelper.setText(com.dabpumps.d_events.R.id.naamEvent, venue.get("name"), rootView);
		ViewHelper.setText(com.dabpumps.d_events.R.id.address, venue.get("address"), rootView);
		ViewHelper.setText(com.dabpumps.d_events.R.id.description, venue.get("info"), rootView);

		if(venue.has("image1")){
			rootView.findViewById(com.facebook.stetho.R.id.icon).post(new IconLoader(this));
		} else {
			ViewHelper.hide(com.facebook.stetho.R.id.icon, rootView);
		}

        rootView.findViewById(com.dabpumps.d_events.R.id.header).setBackgroundColor(AppConfig.getInt("titleBackgroundColor"));
        ((TextView) rootView.findViewById(com.dabpumps.d_events.R.id.naamEvent)).setTextColor(AppConfig.getInt("titleFontColor"));
        ((TextView) rootView.findViewById(com.dabpumps.d_events.R.id.address)).setTextColor(AppConfig.getInt("titleFontColor"));

		ViewHelper.addAction(rootView, venue.get("telephone"), new VenuePhoneClickListener(this), ViewHelper.getTintedDrawable(b(), com.dabpumps.d_events.R.drawable.icon_tel, AppConfig.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		ViewHelper.addAction(rootView, venue.get("fax"), null, ViewHelper.getTintedDrawable(b(), com.dabpumps.d_events.R.drawable.icon_fax, AppConfig.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		ViewHelper.addAction(rootView, venue.get("email"), new VenueEmailClickListener(this), ViewHelper.getTintedDrawable(b(), com.dabpumps.d_events.R.drawable.icon_email, AppConfig.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		ViewHelper.addAction(rootView, venue.get("website"), new WebsiteClickListener2(this), 1, ViewHelper.getTintedDrawable(b(), com.dabpumps.d_events.R.drawable.icon_website, AppConfig.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		
		if(venue.has("image1")){
			ViewHelper.addAction(rootView, AppConfig.getLocalized("venue_action_images"), new GalleryClickListener(this), ViewHelper.getTintedDrawable(b(), com.dabpumps.d_events.R.drawable.icon_photos, AppConfig.getInt("actionImageOverlayColor")));
		}
		
		if(venue.has("facebookurl")){
			ViewHelper.addAction(rootView, "Facebook", new FacebookClickListener(this), ViewHelper.getTintedDrawable(b(), com.dabpumps.d_events.R.drawable.sesfb, AppConfig.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		}

		if(venue.has("twitterurl")){
			ViewHelper.addAction(rootView, AppConfig.getLocalized("venue_action_twitter"), new TwitterClickListener(this), ViewHelper.getTintedDrawable(b(), com.dabpumps.d_events.R.drawable.sestwit, AppConfig.getInt("actionImageOverlayColor"))).setBackgroundDrawable(ViewHelper.getCellBackground());
		}

		ViewHelper.addRelatedContent(this, "venue", venue.get("id"), rootView);

		return rootView;
	}

	public void initMap(){
		mapFragment.begkelgelgbkewg(new MapReadyListener(this));
	}

	@Override
	public void uioplkjhgfdsazx(Bundle outState) {
		super.uioplkjhgfdsazx(outState);
		outState.putString("id", venueId);
	}

	@Override
	public void wpoiwepowmovnwo(Bundle savedInstanceState) {
		mapFragment = ((skjfnskeroirteq.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.sviapqwqwpteorp_2) b().urwoiwwqwpeowwx().a(com.dabpumps.d_events.R.id.map));
		// Add the map fragment only when it is not there yet.
		if(mapFragment == null){
			mapFragment = MySupportMapFragment.newInstance(this);
			mapFragment.i(true);
			h().a().ergbrbfbfbbbbfb(com.dabpumps.d_events.R.id.map, mapFragment).a();
		}
		super.wpoiwepowmovnwo(savedInstanceState);
	}

	public static class MySupportMapFragment extends skjfnskeroirteq.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.sviapqwqwpteorp_2 {

		VenueInfoFragment venueFragment;

		public static MySupportMapFragment newInstance(VenueInfoFragment venueInfoFragment){
			MySupportMapFragment f = new MySupportMapFragment();
			f.venueFragment = venueInfoFragment;
			return f;
		}

		@Override
		public void Q() {
			super.Q();
		}

		@Override
		public void wpoiwepowmovnwo(Bundle savedInstanceState) {
			super.wpoiwepowmovnwo(savedInstanceState);
			venueFragment.initMap();
		}
	}

	public void showLocation(LatLng latlng){
		mapFragment.begkelgelgbkewg(new VenueLocationListener(this, latlng));
	}

}
