/*
 * Works out which device features (internet, Bluetooth, location services) the launcher rows of
 * one event require and finds which of them are currently off. It then shows one pager page for
 * each missing feature, with a button that opens the matching settings, plus a row of dot markers
 * that follows the selected page. If nothing is missing, it finishes the host activity instead.
 * Because the check runs in onResume, it repeats each time the user comes back to the screen.
 * launchSettingsIfNeeded runs the same check without a fragment and opens the DEVICE_SETTINGS
 * destination only when at least one required feature is off, passing the event id under the same
 * "eventid" key that onResume reads from its arguments.
 */
package com.melvovio.app.modules.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

public class PermissionPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
		
		/**
		 * Pages appear in the order onResume adds them (Internet, Bluetooth, LocationServices),
		 * not in declaration order.
		 */
		public enum Permission {
				Bluetooth,
				LocationServices,
				Internet
		}
		
		/**
		 * Returns false both when the device has no Bluetooth adapter (null default adapter) and
		 * when the adapter is switched off.
		 */
		private static boolean isBluetoothEnabled(Context context){
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				return adapter != null && adapter.isEnabled();
		}
		
		/**
		 * On KitKat and later a missing LOCATION_MODE setting leaves locationMode at 0, which is
		 * LOCATION_MODE_OFF, so it counts as disabled; on older releases any non-empty
		 * allowed-provider list counts as enabled.
		 */
		private static boolean isLocationEnabled(Context context){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						int locationMode = 0;
						try {
								locationMode = Settings.Secure.getInt(
										context.getContentResolver(), Settings.Secure.LOCATION_MODE);
						} catch (Settings.SettingNotFoundException e) {
								e.printStackTrace();
						}
						
						return locationMode != Settings.Secure.LOCATION_MODE_OFF;
				}
				else {
						String locationProviders =
								Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
						return !TextUtils.isEmpty(locationProviders);
				}
		}
		
		/**
		 * Needs an active network that also reports itself connected; with no active network (for
		 * example in airplane mode) the result is false.
		 */
		private static boolean isInternetConnected(Context context){
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				return networkInfo != null && networkInfo.isConnected();
		}
		
		@Override
		public void onResume() {
				super.onResume();
				
				boolean checkInternet = false;
				boolean checkBluetooth = false;
				boolean checkLocation = false;
				// Requires arguments that carry an "eventid" string, because getArguments() is
				// dereferenced directly.
				String eventId = getArguments().getString("eventid");
				
				// A single row with "1" is enough to turn a flag on, and a missing column counts
				// as "0", so the sort order has no effect on the result.
				List<DbRow> rows = DatabaseHelper.queryWhereEqualsOrdered("launchers", "eventid", eventId, "order_value +0 DESC, id");
				for (DbRow row : rows) {
						if (row.getValueOrDefault("internetrequired", "0").equals("1"))
								checkInternet = true;
						if (row.getValueOrDefault("bluetoothrequired", "0").equals("1"))
								checkBluetooth = true;
						if (row.getValueOrDefault("locationservicesrequired", "0").equals("1"))
								checkLocation = true;
				}
				
				// Lists only features that are both required and currently off; for example, with
				// internet and location required, Wi-Fi up and location off, the list is
				// [LocationServices] and one page is shown.
				List<Permission> permissionsRequired = new ArrayList<>();
				if(checkInternet && !isInternetConnected(getActivity()))
						permissionsRequired.add(Permission.Internet);
				if(checkBluetooth && !isBluetoothEnabled(getActivity()))
						permissionsRequired.add(Permission.Bluetooth);
				if(checkLocation && !isLocationEnabled(getActivity()))
						permissionsRequired.add(Permission.LocationServices);
				
				// Once every required feature is on, the activity closes; this is how the screen
				// goes away after the user enables the last feature in system settings and
				// returns.
				if(permissionsRequired.size() == 0)
						getActivity().finish();
				else {
						ViewPager vp = (ViewPager) getView().findViewById(R.id.viewerpager);
						
						ViewGroup pager = (ViewGroup) getView().findViewById(R.id.pager);
						// The marker row is rebuilt on every resume, so it is emptied first to
						// stop markers from piling up.
						pager.removeAllViews();

						// A single page needs no position dots, so the marker row is hidden.
						if(permissionsRequired.size() <= 1)
								pager.setVisibility(View.GONE);
						
						ViewHelper.tintDrawable(getActivity(), R.drawable.viewpager_marker_active,
								LocalizedText.getInt("launcherTextColor"));
						ViewHelper.tintDrawable(getActivity(), R.drawable.viewpager_marker_inactive,
								LocalizedText.getInt("launcherTextColor"));
						
						
						// Adds one marker per page in page order, so child index equals page
						// index; the first marker is active to match the pager's starting page 0.
						for (int i = 0; i < permissionsRequired.size(); i++) {
								
								ImageView imageView = new ImageView(getActivity());
								LinearLayout.LayoutParams layoutParams =
										new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
								// LayoutParams margins are in pixels.
								layoutParams.leftMargin = 4;
								layoutParams.rightMargin = 4;
								imageView.setLayoutParams(layoutParams);
								@SuppressWarnings("deprecation") Drawable drawable = getResources().getDrawable(
										i == 0 ? R.drawable.viewpager_marker_active
												: R.drawable.viewpager_marker_inactive);
								imageView.setBackgroundDrawable(drawable);
								
								pager.addView(imageView);
						}
						
						// A fresh adapter each time reflects the current missing list, and the
						// listener keeps the markers in step with swipes.
						vp.setAdapter(new SettingsPagerAdapter(permissionsRequired));
						vp.setOnPageChangeListener(this);
				}
		}
		
		/**
		 * Builds one page per Permission entry, returning the page view itself as the page key.
		 */
		class SettingsPagerAdapter extends PagerAdapter{
				final PermissionPagerFragment owner = PermissionPagerFragment.this;
				private List<Permission> permissions;
				private LayoutInflater inflater;
				
				
				public SettingsPagerAdapter(List<Permission> permissions) {
						this.permissions = permissions;
						inflater = LayoutInflater.from(getActivity());
				}
				
				@Override
				public void startUpdate(View container) {
				
				}
				
				/**
				 * Inflates the layout for the permission, styles its button from the localized
				 * colours and wires the matching settings listener. Every permission layout must
				 * contain a TextView with id button, because it is used without a null check.
				 */
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
						Permission permission = permissions.get(position);
						
						View pagerView = null;
						switch (permission){
								case Bluetooth:
										pagerView = inflater.inflate(R.layout.view_permission_bluetooth, container, false);
										break;
								case LocationServices:
										pagerView = inflater.inflate(R.layout.view_permission_location, container, false);
										break;
								case Internet:
										pagerView = inflater.inflate(R.layout.view_permission_internet, container, false);
										break;
						}
						
						TextView button = (TextView) pagerView.findViewById(R.id.button);
						button.setTextColor(LocalizedText.getInt("textcolorButtons"));
						button.setBackgroundDrawable(ViewHelper.createButtonBackground(LocalizedText.getInt("buttonBackgroundColor")));
						
						switch (permission){
								case Bluetooth:
										button.setOnClickListener(bluetoothClickListener);
										break;
								case LocationServices:
										button.setOnClickListener(locationClickListener);
										break;
								case Internet:
										button.setOnClickListener(internetClickListener);
										break;
						}
						
						// The view is both added to the container and returned as the key, so
						// isViewFromObject matches by identity and destroyItem can remove the same
						// view.
						container.addView(pagerView);
						
						return pagerView;
				}				
				
				@Override
				public void destroyItem(View container, int position, Object object) {
				
						((ViewPager)container).removeView((View)object);
				}
				
				@Override
				public void finishUpdate(View container) {
				
				}
				
				@Override
				public int getCount() {
						return permissions.size();
				}
				
				@Override
				public boolean isViewFromObject(View view, Object o) {
						return (view == ((View)o));
				}
				
				@Override
				public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
				
				}
				
				@Override
				public Parcelable saveState() {
						// No adapter state is kept, because the pages are rebuilt from the
						// permission list.
						return null;
				}
				
				
				
				/**
				 * Each listener is created once per adapter, receives the adapter, and is shared
				 * by any page of its type.
				 */
				private View.OnClickListener bluetoothClickListener = new BluetoothSettingsClickListener(this);

				
				private View.OnClickListener locationClickListener = new LocationSettingsClickListener(this);
				
				private View.OnClickListener internetClickListener = new WifiSettingsClickListener(this);
				
				
				

		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// Inflates only on the first call; later calls hand back the same view tree, so
				// earlier view state carries over.
				if (rootView == null) {
						rootView = inflater.inflate(R.layout.fragment_device_settings, container, false);
				} else {
						// Reuse the view inflated earlier, detaching it from its old parent first.
						viewReused = true;
						ViewGroup parent = (ViewGroup) rootView.getParent();
						if (parent != null) parent.removeView(rootView);
				}
				return rootView;
		}
		

		
		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}
		
		/**
		 * Marks the dot at the selected position active and every other dot inactive; this relies
		 * on R.id.pager being a LinearLayout whose children are only the ImageView markers added
		 * in onResume.
		 */
		@Override
		public void onPageSelected(int position) {
				LinearLayout pager = (LinearLayout) getView().findViewById(R.id.pager);
				int childCount = pager.getChildCount();
				for (int i = 0; i < childCount; i++) {
						ImageView childAt = (ImageView) pager.getChildAt(i);
						@SuppressWarnings("deprecation") Drawable drawable = getResources().getDrawable(
								i == position ? R.drawable.viewpager_marker_active
										: R.drawable.viewpager_marker_inactive);
						childAt.setBackgroundDrawable(drawable);
				}
		}
		
		@Override
		public void onPageScrollStateChanged(int i) {
		
		}
		
		
		
		
		
		
		/**
		 * Runs the same launcher-row check as onResume but only decides whether any required
		 * feature is off.
		 */
		public static void launchSettingsIfNeeded (FragmentActivity context, String eventId) {
				boolean checkInternet = false;
				boolean checkBluetooth = false;
				boolean checkLocation = false;
				
				List<DbRow> rows = DatabaseHelper.queryWhereEqualsOrdered("launchers", "eventid", eventId, "order_value +0 DESC, id");
				for (DbRow row : rows) {
						if (row.getValueOrDefault("internetrequired", "0").equals("1"))
								checkInternet = true;
						if (row.getValueOrDefault("bluetoothrequired", "0").equals("1"))
								checkBluetooth = true;
						if (row.getValueOrDefault("locationservicesrequired", "0").equals("1"))
								checkLocation = true;
				}
				
				boolean openSettings = false;
				if(checkInternet && !isInternetConnected(context))
						openSettings = true;
				if(checkBluetooth && !isBluetoothEnabled(context))
						openSettings = true;
				if(checkLocation && !isLocationEnabled(context))
						openSettings = true;
				
				Intent intent = new Intent();
				intent.putExtra("eventid", eventId);
				
				// Navigates only when at least one required feature is off, titling the page with
				// the localized "settings_title_page" text.
				if(openSettings)
						Navigator.open(context, intent, Navigator.DEVICE_SETTINGS,
							LocalizedText.getLocalized("settings_title_page"));
		}
		
}
