/*
 * Shows an event's attendees in a list, with sort toggles, a link to attendee categories, a text
 * search, and a clear-filters action that appears when LeadTracker reports a current title.
 * Loading runs on new background threads while a shared progress dialog is shown. The fragment and
 * its PersonAdapter share the sort flags: the menu handlers flip them and getView reads them to
 * decide which name or company field is drawn bold. The adapter keeps the full row list and the
 * visible row list apart. Its TCFilter computes the visible list from the full list, and every
 * notify rebuilds the letter section index from the visible list.
 */
package com.melvovio.app.modules.attendees;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Tracker.Analytics;
import com.melvovio.app.utils.localization.AppearanceImages;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FeatureFlags;
import com.melvovio.app.utils.ImageLoader;
import com.melvovio.app.utils.LeadTracker;
import com.melvovio.app.utils.LetterUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.ActionMenuHelper;
import com.melvovio.app.views.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AttendeeListFragment extends BaseListViewFragment
{
	/**
	 * Inflated once and reused across view recreations, which is why onCreateView detaches it from
	 * its previous parent.
	 */
	View			rootView;
	/**
	 * Set to true only when onCreateView finds an existing rootView to reuse.
	 */
	boolean			viewRecreated;
	String			eventId;
	SearchView.OnQueryTextListener		queryListener;
	Handler			handler;
	/**
	 * Written by TCFilter.performFiltering with the last search constraint. onResume restyles the
	 * action bar only while this and lastSearchText are null, empty or the literal text "null".
	 */
	String			filterText;
	PersonAdapter	personAdapter;
	/**
	 * Menu item ids. The clear-filters item uses the literal id 2, so a constant equal to 2 here
	 * would clash with "case 2" in onOptionsItemSelected.
	 */
	final int		categoriesMenuId = 0;
	final int		sortMenuId = 1;

	final int		companyMenuId = 4;
	MenuItem		sortFirstNameItem;
	MenuItem		sortCompanyItem;
	ActionMenuHelper searchMenuHelper;
	/**
	 * Set to 2 by the name toggle and to 1 by the company toggle, each time just before that
	 * toggle's load is started.
	 */
	int				sortMode = 2;
	/**
	 * While true, rows draw the last name bold. While false, they draw the first name bold.
	 */
	boolean			sortByFirstName = true;
	/**
	 * While false, rows draw the company bold and the last name in normal weight.
	 */
	boolean			sortByCompany = true;
	String			sessionId;
	String 			lastSearchText;
	boolean restoreSelection=true;
	boolean titleApplied=true;

	/**
	 * Both helpers are created once per fragment instance and receive this fragment as a back
	 * reference.
	 */
	public AttendeeListFragment() {
		handler = new AttendeeListHandler(this);
		queryListener = new SearchQueryListener(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The dialog was built against this view's activity in onCreateView, so a showing dialog
		// is dismissed when the view goes away.
		if (progressDialog != null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		// Assumes arguments are always set; onCreate reads eventid from the same bundle.
		Tracker.Analytics.logEvent("launcher", getArguments().getString("launcherid", null));
		if (lastSearchText == null || lastSearchText.isEmpty() || "null".equals(lastSearchText)){
			if (filterText == null || filterText.isEmpty() || "null".equals(filterText)) {
				final String unhideTitle = LeadTracker.getCurrentTitle(getActivity());
				String tempTitle;
				// With no LeadTracker title, the title falls back to the first launcher row of
				// module type 14 for this event. Otherwise the menu is invalidated so
				// onCreateOptionsMenu adds the clear-filters item again.
				if (unhideTitle.isEmpty()) {
					DbRow launcher = DatabaseHelper.findFirst("launchers", "moduletypeid = '14' AND eventid", Event.getInstance().getId());
					tempTitle = launcher.getString("title");
				} else {
					tempTitle = unhideTitle;
					getActivity().invalidateOptionsMenu();
				}


				final TCActivity act = (TCActivity) getActivity();
				ActionBar actionbar = act.getSupportActionBar();
				actionbar.setTitle(tempTitle);
				actionbar.setDisplayHomeAsUpEnabled(true);
				actionbar.setBackgroundDrawable(new BitmapDrawable(getResources(), new AppearanceImages().createNavBarImage(getActivity())));
				titleApplied = true;
				// Events with limited attendees reload their list on every resume, not only on
				// creation.
				if (FeatureFlags.isAttendeeLimited(eventId)){
					loadAttendeesAsync();
				}
			}
		}
	}

	/**
	 * Shows the dialog on the calling thread before the worker starts, so this must run on the UI
	 * thread after progressDialog exists. The company toggle and onCreate use this loader.
	 */
	public void reloadAttendeesAsync() {
		progressDialog.show();
		(new Thread(new AttendeeLoader(this))).start();
	}

	/**
	 * Same pattern as reloadAttendeesAsync but with a different runnable. It is used by the name
	 * toggle, onResume and onCreate.
	 */
	public void loadAttendeesAsync() {
		progressDialog.show();
		(new Thread(new AttendeeListLoader(this))).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) {

			// Finds the "attendeecategories" group of this event and opens the categories screen
			// with that group's id as the parent type id.
			case categoriesMenuId:

				Intent intent = new Intent();
				intent.putExtra("eventid", eventId);
				intent.putExtra("type", "parentid");
				String objQuery = "eventid == " + eventId + " AND name";
				DbRow obj = DatabaseHelper.findFirst("groups", objQuery, "attendeecategories");
				String parentId = obj.getString("id");
				intent.putExtra("typeid", parentId);
				intent.putExtra("callerClazz", Navigator.CALLER_CLASS);

				Navigator.open(getActivity(), intent, Navigator.REQUEST_CATEGORIES, LocalizedText.getLocalized("attendee_action_categories"), Navigator.OpenType.Activity, false);
				break;

			// Flips the name order and starts a load, then relabels the items. Example:
			// sortByFirstName starts true; a tap makes it false, the item shows the last-name
			// label, and sortByCompany is forced back to true so only one key is bold. A second
			// tap restores the first-name label.
			case sortMenuId:
				sortMode = 2;
				sortByFirstName = !sortByFirstName;
				loadAttendeesAsync();
				if (sortByFirstName) {
					sortFirstNameItem.setTitle(LocalizedText.getLocalized("attendees_sort_firstname"));
				}else {
					sortByCompany = true;
					sortFirstNameItem.setTitle(LocalizedText.getLocalized("attendees_sort_lastname"));
					sortCompanyItem.setTitle(LocalizedText.getLocalized("attendees_sort_company"));
				}
				break;

			// Mirror of the name toggle. Switching company ordering off relabels this item with
			// the last-name label and forces sortByFirstName back to true.
			case companyMenuId:
				sortMode = 1;
				sortByCompany = !sortByCompany;
				reloadAttendeesAsync();
				if (sortByCompany) {
					sortCompanyItem.setTitle(LocalizedText.getLocalized("attendees_sort_company"));
				}else {
					sortByFirstName = true;
					sortCompanyItem.setTitle(LocalizedText.getLocalized("attendees_sort_lastname"));
					sortFirstNameItem.setTitle(LocalizedText.getLocalized("attendees_sort_firstname"));
				}
				break;
			// Handles the clear-filters item, which is added only while LeadTracker has a title.
			// It resets the title argument to the module-14 launcher title, empties the stored
			// multiple-choice selection, and reopens this fragment through Navigator.
			case 2:
				DbRow clear = DatabaseHelper.findFirst("launchers", "moduletypeid", "14");
				String cTitle = clear.getString("title");
				getArguments().putString("title", cTitle);
				SharedPreferences sPrefClear = getActivity().getSharedPreferences("multiplechoice", 0);
				sPrefClear.edit().putString("selecteditems", "").commit();
				Navigator.open(getActivity(), this);
				break;
		}

		// The base handler's result is returned for every item, including the ones handled above.
		return super.handleOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The stored selection is wiped on each creation unless the launching intent carries
		// doNotRemoveSelection. commit writes synchronously, so the value is already empty when
		// the code below runs.
		if (!getActivity().getIntent().hasExtra("doNotRemoveSelection")){
			SharedPreferences sPrefClear = getActivity().getSharedPreferences("multiplechoice", 0);
			sPrefClear.edit().putString("selecteditems", "").commit();
		}

		// The LeadTracker title replaces the title argument before super.onActivityCreated is
		// called.
		final String unhideTitle = LeadTracker.getCurrentTitle(getActivity());
		if (!unhideTitle.isEmpty()) {
			getArguments().putString("title", unhideTitle);
		}

		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		eventId = extras.getString("eventid");
		sessionId = extras.getString("sessionid");
		// For limited-attendee events outside a session, rows whose meetingAttendee is 0 or NULL
		// are deleted before any load starts. Rows with any other value are kept.
		if (sessionId == null && FeatureFlags.isAttendeeLimited(eventId)) {
			String table = "attendees";
			String where = "meetingAttendee =? OR meetingAttendee IS NULL";
			String[] whereArgs = new String[]{"0"};
			DatabaseHelper.getDatabase().delete(table, where, whereArgs);
		}
		Analytics.trackScreen(this, Analytics.screenName("14", "list", null));

		// Starts two loaders back to back, each on its own thread and each showing the same
		// dialog.
		loadAttendeesAsync();
		reloadAttendeesAsync();

		if(viewRecreated)
		{
			return;
		}
	}

	@Override
	public void onItemClick(android.widget.ListView l, View v, int position, long id)
	{
		// Only rows whose class is exactly Attendee open the detail screen. Separator strings and
		// placeholder rows do nothing on click.
		Object o = l.getItemAtPosition(position);
		if(o.getClass() == Attendee.class)
		{
			Attendee attendee = (Attendee) o;

			Intent intent = new Intent();
			intent.putExtra("id", attendee.getId());
			Navigator.open(getActivity(), intent, Navigator.REQUEST_DETAIL, LocalizedText.getLocalized("attendee_title_detail"));

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Cleared on every view creation so that the title branch in onResume can run.
		lastSearchText = "";

		if (NetworkUtils.isNull(rootView)) {
			rootView = inflater.inflate(R.layout.listview, container, false);
		} else {
			// A reused view is still attached to its old container. Android refuses to add a child
			// that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

			viewRecreated = true;
		}

		// A fresh, non-cancelable dialog is built per view creation, so the user cannot dismiss it
		// while loading.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(LocalizedText.getLocalized("general_alert_message_loading"));
		progressDialog.setCancelable(false);

		return rootView;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Uses id 2, which onOptionsItemSelected handles as clear filters.
		final String unhideTitle = LeadTracker.getCurrentTitle(getActivity());
		if (!unhideTitle.isEmpty()) {
			MenuItem plan = menu.add(Menu.NONE, 2, 0, LocalizedText.getLocalized("attendee_clear_filters"));
			plan.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

		// The categories item appears only outside a session and only when the event's
		// attendeecategories group has at least one child group.
		if(sessionId == null) {
			String query = "eventid == " + eventId + " AND name";
			DbRow obj = DatabaseHelper.findFirst("groups", query, "attendeecategories");
			String parentId = obj.getString("id");

			if (DatabaseHelper.countWhere("groups", "parentid", parentId)>0) {
				MenuItem plan = menu.add(Menu.NONE, categoriesMenuId, 0, LocalizedText.getLocalized("attendee_action_categories"));
				plan.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

				plan.setIcon(ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_categories, LocalizedText.getInt("navigationColor")));
			}
		}

		// Both sort items are added on every menu build, but only the first-name item gets an icon
		// and an action-bar display flag.
		sortCompanyItem = menu.add(Menu.NONE, companyMenuId, 0, LocalizedText.getLocalized("attendees_sort_company"));
		sortFirstNameItem = menu.add(Menu.NONE, sortMenuId, 0, LocalizedText.getLocalized("attendees_sort_firstname"));
		sortFirstNameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		sortFirstNameItem.setIcon(ViewHelper.getTintedDrawable(getActivity(), R.drawable.icon_sort, LocalizedText.getInt("navigationColor")));

		if(sessionId == null){
			searchMenuHelper = new ActionMenuHelper(this);
			searchMenuHelper.inflate(menu, inflater);
		}

		// searchMenuHelper is non-null here because it is created under the same sessionId == null
		// condition just above. When a LeadTracker title exists, an empty submit is sent through
		// the listener at once.
		if(FeatureFlags.isAttendeeLimited(eventId) && sessionId == null) {
			searchMenuHelper.getSearchView().setOnQueryTextListener(queryListener);

			if (!unhideTitle.isEmpty()){
				queryListener.onQueryTextSubmit("");
			}
		}
	}

	/**
	 * Adapter over a mixed row list: Attendee rows, String section letters, and plain Object rows
	 * drawn as "show on" cells. It serves getCount, getItem and getView from its own visibleItems
	 * list rather than from ArrayAdapter's storage.
	 */
	public class PersonAdapter extends ArrayAdapter
	{
		/**
		 * Copy of the constructor list that filtering always starts from. visibleItems is what the
		 * list actually shows.
		 */
		private List<Object> allItems;
		private List<Object> visibleItems;
		private LayoutInflater inflater;
		/**
		 * Maps each section letter to the smallest visible position holding that letter. The first
		 * headerCount positions map to "*".
		 */
		private HashMap<String, Integer> sectionIndex;
		private String[] sections = new String[0];
		private Filter filter;
		private int layoutResId = R.layout.cell_tcobject_person;
		int iconMode;
		private int headerCount;
		private int textColor;
		private int premiumTextColor;
		private int premiumBgColor;
		private int placeholderColor;
		private int separatorBgColor;
		private int separatorTextColor;

		public boolean sectionsEnabled = false;

		public PersonAdapter(Context context, List items, int iconMode) {
			this(context, items, iconMode, true);
		}

		public PersonAdapter(Context context, List items, int iconMode, boolean sectionsEnabled) {
			this(context, items, iconMode, sectionsEnabled, 0);
		}

		/**
		 * Copies the items into both lists and reads every theme color once, so later theme
		 * changes do not affect an existing adapter.
		 */
		public PersonAdapter(Context context, List items, int iconMode, boolean sectionsEnabled, int headerCount) {
			super(context, 0, items);

			this.sectionsEnabled = sectionsEnabled;
			this.allItems = new ArrayList<Object>();
			this.visibleItems = new ArrayList<Object>();
			this.allItems.addAll(items);
			this.visibleItems.addAll(items);
			inflater = LayoutInflater.from(context);
			this.iconMode = iconMode;
			this.headerCount = headerCount;
			this.textColor = LocalizedText.getInt("textcolor");
			this.premiumTextColor = LocalizedText.getInt("premiumCellTextColor");
			this.premiumBgColor = LocalizedText.getInt("premiumCellBgColor");
			this.placeholderColor = LocalizedText.getInt("placeholderOverlayColor");
			this.separatorBgColor = LocalizedText.getInt("seperatorBackgroundColor");
			this.separatorTextColor = LocalizedText.getInt("separatorTextColor");

			buildSectionIndex();
		}

		/**
		 * Walks the visible rows backwards so that the last put for a letter is its smallest
		 * index. Example: ["A", attendee, "B", attendee] with headerCount 0 maps B to 2 and A to
		 * 0, giving sections ["A","B"]. Only String rows give letters; an empty string throws
		 * inside the try and is skipped. "*" sorts before the capital letters.
		 */
		private void buildSectionIndex() {
			sectionIndex = new HashMap<String, Integer>();

			if(this.sectionsEnabled) {
				for (int i = this.visibleItems.size() - 1; i >= 0; i--) {
					String letter = " ";
					if (i < this.headerCount) {
						letter = "*";
						this.sectionIndex.put(letter, i);
					} else {
						Object o = this.visibleItems.get(i);
						try {
							if (o.getClass() == String.class) letter = ((String) o).substring(0, 1).toUpperCase();
						} catch (Exception ignore) {
						}

						if (!letter.equals(" ")) this.sectionIndex.put(letter, i);
					}
				}

				Set<String> sectionLetters = this.sectionIndex.keySet();
				ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
				Collections.sort(sectionList);
				this.sections = new String[sectionList.size()];

				sectionList.toArray(this.sections);

			} else {
				// With sections off, there is one blank section per visible row.
				this.sections = new String[getCount()];
				for (int i = 0, l = this.sections.length; i < l; i++) {
					this.sections[i] = " ";
				}
			}
		}

		/**
		 * Adds only to this adapter's own lists, without calling super. The section index is not
		 * rebuilt until a notify method runs.
		 */
		@Override
		public void add(Object object) {
			this.allItems.add(object);
			this.visibleItems.add(object);
		}

		@Override
		public int getCount() {
			return this.visibleItems.size();
		}

		/**
		 * The filter is created on first request and reused afterwards.
		 */
		@Override
		public Filter getFilter(){
			if (this.filter == null)
				this.filter = new TCFilter();
			return this.filter;
		}

		@Override
		public Object getItem(int position) {
			return this.visibleItems.get(position);
		}

		@SuppressLint("NewApi") @SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Picks a row layout by the item's exact class. A fresh view is inflated on every
			// call; convertView is not reused.
			Object o = this.visibleItems.get(position);
			if(o.getClass() == Attendee.class)
			{
                /* Get the correct view */
				Attendee attendee = (Attendee) o;

				View v;
				v = inflater.inflate(layoutResId, null);

				ViewHelper.resetTextView((TextView) v.findViewById(R.id.text));
				ViewHelper.resetTextView((TextView) v.findViewById(R.id.initial));
				ViewHelper.resetTextView((TextView) v.findViewById(R.id.sub1));
				ViewHelper.resetTextView((TextView) v.findViewById(R.id.sub2));

				ViewHelper.applyTextColor(R.id.text, textColor, v);
				ViewHelper.applyTextColor(R.id.sub1, textColor, v);
				ViewHelper.applyTextColor(R.id.sub2, textColor, v);

				TextView text = (TextView) v.findViewById(R.id.text);
				TextView initial = (TextView) v.findViewById(R.id.initial);
				TextView sub1 = (TextView) v.findViewById(R.id.sub1);
				TextView sub2 = (TextView) v.findViewById(R.id.sub2);
				TextView sub3 = (TextView) v.findViewById(R.id.sub3);
				ImageView icon = (ImageView) v.findViewById(R.id.icon);
				try
				{
					/* Fill the view with data */
					if (attendee.premium) {
						text.setTextColor(premiumTextColor);
						sub1.setTextColor(premiumTextColor);
						sub2.setTextColor(premiumTextColor);
						v.setBackgroundDrawable(ViewHelper.solidDrawable(premiumBgColor));
					} else {
						text.setTextColor(textColor);
						sub1.setTextColor(textColor);
						sub2.setTextColor(textColor);

						v.setBackgroundColor(Color.TRANSPARENT);
					}

					// The first name is stripped of HTML, cleaned, and followed by a space so it
					// sits apart from the last name.
					if(attendee.getFirstName() == null)
					{
						text.setVisibility(View.GONE);
					}
					else
					{
						text.setText(DensityUtils.cleanText(Html.fromHtml(attendee.getFirstName()).toString()) + " ");
						// Bolds the active sort key. With sortByFirstName true the last name is
						// bold and the first name normal; with false, the reverse.
						if (sortByFirstName) {
							text.setTypeface(null, Typeface.NORMAL);
						}else {
							text.setTypeface(null,Typeface.BOLD);
						}
					}

					if(attendee.getLastName() == null || attendee.getLastName().equals(""))
					{
						sub1.setVisibility(View.GONE);
					}
					else
					{
						sub1.setVisibility(View.VISIBLE);
						sub1.setText(DensityUtils.cleanText(Html.fromHtml(attendee.getLastName()).toString()));
						if (sortByFirstName) {
							sub1.setTypeface(null,Typeface.BOLD);
						}else {
							sub1.setTypeface(null,Typeface.NORMAL);
						}

						// The company typeface is set only when a last name is present. When
						// company ordering is off, company is bold and the last name returns to
						// normal weight.
						if (sortByCompany) {
							sub2.setTypeface(null, Typeface.NORMAL);
						}else {
							sub2.setTypeface(null, Typeface.BOLD);
							sub1.setTypeface(null,Typeface.NORMAL);
						}
					}

					if(attendee.getCompany() == null)
					{
						sub2.setVisibility(View.GONE);
					}
					else if(attendee.getCompany().equals(""))
					{
						sub2.setVisibility(View.GONE);
					}
					else
					{
						sub2.setVisibility(View.VISIBLE);
						sub2.setText(DensityUtils.cleanText(Html.fromHtml(attendee.getCompany()).toString()));
					}

					// Not every row layout has a sub3 view, hence the null check.
					if (sub3 != null) {
						if (attendee.getTitle() != null) {
							sub3.setText(DensityUtils.cleanText(Html.fromHtml(attendee.getTitle()).toString()));
							sub3.setVisibility(View.VISIBLE);
						}else {
							sub3.setVisibility(View.GONE);
						}
					}

					// With no photo URL, the icon is hidden and initials built from "first last"
					// are shown instead.
					if (attendee.getPhotoUrl() == null) {
						icon.setVisibility(View.GONE);

						initial.setText(DensityUtils.cleanInitials(attendee.getFirstName() + " " + attendee.getLastName()).toUpperCase());
						initial.setVisibility(View.VISIBLE);
					} else {
						icon.setVisibility(View.VISIBLE);

						if(initial != null) { initial.setVisibility(View.GONE); }

						// With an empty URL and iconMode 0, neither icon nor initials are shown.
						// Otherwise initials are shown, or, when the layout has no initials view,
						// iconMode is used as a drawable resource tinted with the placeholder
						// color.
						if(StringUtils.isEmpty(attendee.getPhotoUrl()))
						{
							if(iconMode == 0)
							{
								icon.setVisibility(View.GONE);
							}
							else
							{
								icon.setVisibility(View.GONE);
								if(initial != null) {
									initial.setVisibility(View.VISIBLE);
									initial.setText(DensityUtils.cleanInitials(attendee.getFirstName() + " " + attendee.getLastName()).toUpperCase());
								} else {
									icon.setVisibility(View.VISIBLE);
									icon.setImageDrawable(ViewHelper.getTintedDrawable(getContext(), iconMode, placeholderColor));
									if(icon instanceof RoundedImageView) ((RoundedImageView) icon).setIconType(2);
								}
							}
						}
						else
						{
							// The image is requested at the icon's layout size. The callback
							// receives this adapter and the target view.
							int iconHeight = icon.getLayoutParams().height;
							int iconWidth = icon.getLayoutParams().width;

							ImageLoader.loadInto(icon, attendee.getPhotoUrl(), iconHeight, iconWidth, new PersonImageCallback(this, icon));
						}
					}


					// Color.parseColor throws IllegalArgumentException on an unparsable color,
					// which lands in the catch below. The color strip is sized to the row height,
					// or a runnable is posted to size it once the row has been measured.
					if (attendee.getColor() != null) {
						if (v.findViewById(R.id.color) != null) {
							final View colorView = v.findViewById(R.id.color);
							colorView.setBackground(ViewHelper.solidDrawable(Color.parseColor(attendee.getColor())));
							if (v.getMeasuredHeight() != 0) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorView
										.getLayoutParams();
								params.height = v.getMeasuredHeight();
								colorView.setLayoutParams(params);
							} else {
								v.post(new LayoutHeightRunnable(this, colorView, v));
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();

					return new View(getContext());
				}
				return v;
			}

			// String rows become separator cells tagged "sep" and show the string as the letter.
			if(o.getClass() == String.class)
			{
                /* Get the correct view */
				View v;
				v = inflater.inflate(R.layout.separator, null);

				TextView letter = (TextView) v.findViewById(R.id.text);
				v.setTag("sep");

				ViewHelper.resetTextView(letter);

				letter.setBackgroundColor(this.separatorBgColor);
				letter.setTextColor(this.separatorTextColor);

				letter.setText((String) o);

				return v;
			}


			if(o.getClass() == Object.class)
			{
                /* Get the correct view */
				View v;
				v = inflater.inflate(R.layout.cell_showonfloorplan, null);

				v.setTag("floorplan");

				TextView showonText = (TextView) v.findViewById(R.id.showon);
				ViewHelper.resetTextView(showonText);

				// Use the title of the module with type 72, or of the one with type 5 when that has no title
				DbRow mod = DatabaseHelper.findFirst("launchers", "moduletypeid", "72");
				if (mod.containsKey("title") == false) {
					mod = DatabaseHelper.findFirst("launchers", "moduletypeid", "5");
				}
				final String launcherTitle = mod.getString("title");

				// The chosen launcher title is formatted into the localized
				// exhibitor_action_show_on template. The launcher rows are queried again on every
				// call.
				String showon = LocalizedText.getLocalized("exhibitor_action_show_on");
				showon = StringUtils.format(showon, launcherTitle);
				showonText.setText(showon);

				return v;
			}

			// Rows of any other class render as an empty View.
			return new View(getContext());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return this.visibleItems.get(position) instanceof Attendee || this.visibleItems.get(position) instanceof Object;
		}

		/**
		 * The section index is rebuilt before listeners are told, so they see sections that match
		 * the new visibleItems.
		 */
		@Override
		public void notifyDataSetChanged() {
			buildSectionIndex();
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetInvalidated() {
			buildSectionIndex();
			super.notifyDataSetInvalidated();
		}

		@Override
		public void remove(Object object) {
			allItems.remove(object);
			visibleItems.remove(object);
		}

		/**
		 * performFiltering runs on the Filter worker thread and publishResults runs on the UI
		 * thread. Only publishResults replaces visibleItems.
		 */
		private class TCFilter extends Filter {

			@SuppressWarnings("unchecked")
			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				filterText = constraint.toString();

				final String query = constraint.toString().toLowerCase();

				Filter.FilterResults results = new Filter.FilterResults();
				List<Object> list = new ArrayList<Object>();
				List<Object> temp = new ArrayList<Object>();

				// Keeps attendees whose lowercased first name or email contains the query, plus
				// every non-attendee row. Email is matched without accent stripping.
				if(query != null && query.toString().length() > 0)
				{
                    /* Accents are only stripped from names when the query is plain ASCII */
					boolean mustKeepNonLetterCharacters = false;
					for (int i=0, l=query.length(); i<l; i++) {
						char c = query.charAt(i);
						if (c > 127) {
							mustKeepNonLetterCharacters = true;
						}
					}

					int itemCount = allItems.size();
					for(int i = 0; i < itemCount; i++)
					{
						if (allItems.get(i).getClass() == Attendee.class) {
							Attendee a = (Attendee) allItems.get(i);
							String name = a.getFirstName() != null ? a.getFirstName().toLowerCase() : "";
							if (!mustKeepNonLetterCharacters) {
								name = LetterUtils.removeAccents(name);
							}
							boolean nameMatchesSearch = name.contains(query);
							boolean emailMatchesSearch = (a.getEmail() != null && a.getEmail().toLowerCase().contains(query));
							if(nameMatchesSearch || emailMatchesSearch)
							{
								temp.add(a);
							}
						} else {
							temp.add(allItems.get(i));
						}
					}

					// Drops each separator not directly followed by an Attendee. Example: ["A",
					// Ann, Alex, "B", Bob] with query "an" gives temp ["A", Ann, "B"], then ["A",
					// Ann]. A separator followed by a placeholder row is dropped as well.
					int tempSize = temp.size();
					for(int i = 0; i < tempSize; i++) {
						Object o = temp.get(i);
						if(o.getClass() == String.class) {
							if(i + 1 < tempSize && temp.get(i + 1).getClass() == Attendee.class) {
								list.add(o);
							}
						} else {
							list.add(o);
						}
					}

					results.count = list.size();
					results.values = list;
				}
				else
				{
					// An empty query publishes the allItems list instance itself rather than a
					// copy.
					results.count = allItems.size();
					results.values = allItems;
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Both notify calls rebuild the section index before telling their listeners.
				visibleItems = (List<Object>)results.values;
				notifyDataSetChanged();
				notifyDataSetInvalidated();
			}
		}
	}
}
