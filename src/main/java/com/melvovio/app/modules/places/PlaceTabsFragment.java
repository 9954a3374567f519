/*
 * Hosts a list tab and a map tab of places in a ViewPager, both filtered by the same parent id and
 * selected category names. onActivityCreated reads the fragment arguments, builds both child
 * fragments and the tab strip, and asks for location permission. It does this only when the layout
 * is new, and onCreateView records whether it is. The filter menu item opens a picker of place
 * categories. A RESULT_OK result replaces selectedGroups and is pushed to both tabs. Permission
 * results are also forwarded to both tabs.
 */
package com.melvovio.app.modules.places;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.filter.FilterFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class PlaceTabsFragment extends BaseFragment {
	private final int filterMenuId = 41;
	/**
	 * Passed to requestPermissions, but onRequestPermissionsResult forwards results without
	 * checking this code.
	 */
	private final int locationRequestCode = 185;
	private PlacesMapFragment mapFragment;
	private PlaceListFragment listFragment;
	/**
	 * Replaced by the "parentid" argument in onActivityCreated, which gives null if that argument
	 * is absent.
	 */
	private String parentId = "0";
	private String exhibitorId;
	private double lat;
	private double lon;
	/**
	 * Null means no category filter. It can be seeded from the "groupid" argument, is sent to the
	 * picker as "checkeditems", and is replaced by each filter result.
	 */
	private ArrayList<String> selectedGroups;

	@Override
	public void onResume() {
		super.onResume();
		Tracker.Analytics.trackEvent(
				"launcher",
				getArguments().getString("launcherid", null)
		);
	}

	public void openFilter() {
		// Picks the names of groups whose parent group is named placescategories, sorted by name.
		// onCreateOptionsMenu runs the same query.
		String query = "SELECT name FROM groups WHERE parentid IN (SELECT id FROM groups WHERE name = 'placescategories') ORDER BY name";
		ArrayList<String> items = new ArrayList<>();

		List<DbRow> res = DatabaseHelper.rawQueryList(query);
		for (DbRow row : res) {
			items.add(row.getValue("name"));
		}

		Intent intent = new Intent();
		intent.putStringArrayListExtra("null", items);
		if (selectedGroups != null) {
			intent.putStringArrayListExtra("checkeditems", selectedGroups);
		}
		Navigator.startForResult(getActivity(), intent, Navigator.REQUEST_FILTER, LocalizedText.getLocalized("place_action_filter"), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == filterMenuId) {
			openFilter();
		}
		// The superclass result is returned even after the filter has been opened.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the filter item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A reused layout already has its pager, adapter and child fragments, so setup is not
		// repeated.
		if (viewReused)
			return;

		Bundle arguments = getArguments();
		parentId = arguments.getString("parentid");
		if (arguments.getString("groupid") != null) {
			selectedGroups = new ArrayList<>();
			DbRow group = DatabaseHelper.findFirst("groups", "id", arguments.getString("groupid"));
			// The name of the group given as "groupid" is preselected, so both tabs start filtered
			// to it.
			selectedGroups.add(group.getValue("name"));
		}

		exhibitorId = arguments.getString("exhibitorid");
		// getDouble gives 0.0 when the key is absent.
		lat = arguments.getDouble("lat");
		lon = arguments.getDouble("lon");

		// Both children share parentId and selectedGroups. They are kept in fields so that later
		// filter and permission results can reach them.
		listFragment = PlaceListFragment.newInstance(parentId, selectedGroups);
		mapFragment =
				PlacesMapFragment.newInstance(parentId, exhibitorId, lat, lon, selectedGroups);
		SectionsPagerAdapter sectionsPagerAdapter =
				new SectionsPagerAdapter(getChildFragmentManager());

		ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);

		PagerSlidingTabStrip pagerSlidingTabStrip =
				(PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
		pagerSlidingTabStrip.setShouldExpand(true);
		// The strip is attached after the adapter is set, because it takes its tab titles from the
		// pager's adapter.
		pagerSlidingTabStrip.setViewPager(viewPager);
		View tabscontainer = getView().findViewById(R.id.tabscontainer);

		// Open the map tab when a specific exhibitor is requested
		if (exhibitorId != null)
			viewPager.setCurrentItem(1);

		int c = LocalizedText.getInt("topTabBackgroundcolor");
		tabscontainer.setBackgroundColor(c);

		c = LocalizedText.getInt("topTabTextColor");
		pagerSlidingTabStrip.setIndicatorColor(c);
		pagerSlidingTabStrip.setTextColor(LocalizedText.getInt("topTabTextColor"));

		String[] permissions = new String[]{
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION
		};

		// Both permissions are requested when either one is missing.
		if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), permissions[0]) != PERMISSION_GRANTED
				|| androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), permissions[1]) != PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.requestPermissions(getActivity(), permissions, locationRequestCode);
		}

		// WebFragment receives this fragment and the tab container, and is run 500 ms later
		// through the container's message queue.
		tabscontainer.postDelayed(new WebFragment(PlaceTabsFragment.this, tabscontainer), 500);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		String query = "SELECT name FROM groups WHERE parentid IN (SELECT id FROM groups WHERE name = 'placescategories') ORDER BY name";
		List<DbRow> groupItems = DatabaseHelper.rawQueryList(query);
		// The filter item is added only when at least one place category exists.
		if (groupItems.size() > 0) {
			MenuItem filter = menu.add(Menu.NONE, filterMenuId, 0, LocalizedText.getLocalized("place_action_filter"));
			filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			filter.setIcon(ViewHelper.createTintedIcon(getActivity(), R.drawable.filter, LocalizedText.getInt("navigationColor")));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any RESULT_OK result is read as the list of checked
		// category names.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<String> groupItems = data.getStringArrayListExtra(FilterFragment.EXTRA_CHECKED_ITEMS);
			selectedGroups = groupItems;
			listFragment.setGroupNames(groupItems);
			mapFragment.setGroupNames(groupItems);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both tabs receive every permission result.
		listFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mapFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuse the inflated layout when the fragment is shown again
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
		} else {
			// Makes onActivityCreated skip setup for the retained layout.
			viewReused = true;
			// A View can have only one parent, so the retained layout is detached from its old
			// container before the caller attaches it again.
			if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Exposes exactly two pages, the list at position 0 and the map at position 1, returning the
	 * instances made in onActivityCreated.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return LocalizedText.getLocalized("place_label_list");
				case 1:
					return LocalizedText.getLocalized("place_label_map");
			}
			// getCount limits positions to 0 and 1, so this line is reached only for other
			// positions.
			return null;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return listFragment;
				case 1:
					return mapFragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
