/*
 * Lets the user pick registrants to add to a conversation and hands their ids back to the caller.
 * When the view is created, the list shows up to 15 other registrants who have joined
 * conversations in the current event. Submitting a non-empty search starts a SearchTask, and
 * submitting an empty one reloads those suggestions. Clearing the search text shows a "start
 * typing" placeholder. Tapping an Attendee row toggles its numeric id in selectedIds, which
 * MultiSelectAdapter reads to tick each row's checkbox. The save menu item returns that selection
 * as an int array extra and leaves the screen.
 */
package com.melvovio.app.modules.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.dabpumps.d_events.R;
import com.melvovio.app.BaseListViewFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.ListLoader;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.search.SearchTask;
import com.melvovio.app.views.ActionMenuHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Separator;

import java.util.ArrayList;
import java.util.List;

public class AddParticipantsFragment extends BaseListViewFragment implements ActionMenuHelper.TextChangedListener {
	private ActionMenuHelper searchHelper;
	/**
	 * Selected registrant ids in insertion order. They are seeded in onCreate, toggled by row
	 * clicks, read when drawing checkboxes and copied into the result on save. Clicks check
	 * contains first, so a click never adds a duplicate.
	 */
	protected List<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * Menu.FIRST is a compile-time constant, which lets this id serve as a case label in
	 * onOptionsItemSelected.
	 */
	private final int saveMenuId = Menu.FIRST;

	/**
	 * Lists every chat-visible, non-deleted registrant of the current event from tmp_registrant,
	 * excluding the signed-in user and rows whose first name and name are both empty, sorted by
	 * full_name. An empty result shows a no-results alert and leaves the current adapter in place.
	 */
	void loadRegistrants(Context context) {
		// The session lookup below needs a context, so without one nothing is loaded.
		if(context == null)
			return;

		showResults();
		Separator separator = (Separator) rootView.findViewById(R.id.suggestedContactsSeparator);
		((Separator) rootView.findViewById(R.id.suggestedContactsSeparator)).setText(LocalizedText.getLocalized("inbox_label_suggested_contacts"));

		String eventId = Event.getInstance().getEventId();

		ListLoader.TCListHelperObject listHelper = new ListLoader.TCListHelperObject("full_name", null, "imageurl");
		// IFNULL turns a missing part into '' before joining with a space, so a first name "Ana"
		// with a null name yields "Ana " rather than a null full_name.
		List<Object> conversationContacts = ListLoader.load("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM tmp_registrant as registrant " +
				"WHERE (registrant.firstname != '' OR registrant.name != '') AND id != '" + FormInputs.UserSession.getInstance(context).getString("id", "") + "' AND eventid = '" + eventId + "' AND visibleinchat = 1 AND isdeleted = 0 " +
				"ORDER BY full_name", listHelper, false);

		if(conversationContacts.size() == 0) {
			AlertDialogs.show(getActivity(), false, "", LocalizedText.getLocalized("inbox_error_no_results"));
		} else {
			Attendee.TCListObjectAdapter adapter = new MultiSelectAdapter(context, conversationContacts);
			adapter.setLayoutResource(R.layout.cell_tcobject_compact);
			setListAdapter(adapter);
		}
	}

	/**
	 * Suggests distinct registrants (grouped by id) with status 'joined' in any conversation of
	 * the current event, other than the signed-in user, ordered by name then first name and capped
	 * at 15. Unlike loadRegistrants, an empty result still installs an empty adapter.
	 */
	private void loadConversationContacts(Context context) {
		if (context == null)
			return;

		showResults();

		Separator separator = (Separator) rootView.findViewById(R.id.suggestedContactsSeparator);
		((Separator) rootView.findViewById(R.id.suggestedContactsSeparator)).setText(LocalizedText.getLocalized("inbox_label_suggested_contacts"));

		String eventId = Event.getInstance().getEventId();

		ListLoader.TCListHelperObject listHelper = new ListLoader.TCListHelperObject("full_name", null, "imageurl");
		ArrayList<Object> conversationContacts = ListLoader.load("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM registrant " +
						"JOIN conversationparticipant ON conversationparticipant.registrantid = registrant.id " +
						"JOIN conversation ON conversationparticipant.conversationid = conversation.id " +
				"WHERE conversationparticipant.status = 'joined' AND conversation.eventid = '" + eventId + "' " +
						"AND registrant.id != '" + FormInputs.UserSession.getInstance(context).getString("id", "") + "' " +
						"GROUP BY registrant.id " +
				"ORDER BY registrant.name, registrant.firstname LIMIT 15", listHelper, false);

		Attendee.TCListObjectAdapter adapter = new MultiSelectAdapter(context, conversationContacts);
		adapter.setLayoutResource(R.layout.cell_tcobject_compact);
		setListAdapter(adapter);
	}

	private void showResults() {
		rootView.findViewById(R.id.no_content).setVisibility(View.GONE);
		rootView.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the list header for the placeholder with localized "start typing" text and a search
	 * image; the list adapter itself is left as it is.
	 */
	private void showEmptySearch() {
		rootView.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.GONE);
		ViewHelper.setLocalizedText(rootView, R.id.no_content_text, "inbox_label_start_typing");
		((ImageView) rootView.findViewById(R.id.no_content_img)).setImageResource(R.drawable.placeholder_search_contacts);
		rootView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context context = getContext();
		if (context != null) {
			// Initial content is the suggested contacts list.
			loadConversationContacts(context);
		}
	}

	@Override
	public void onQueryTextSubmit(String query) {
		// An empty submitted query restores the suggestions instead of searching.
		if(query.equals("")) {
			loadConversationContacts(getContext());
		} else {
			// The search runs through SearchTask with this fragment wrapped in a FormFragment,
			// rather than through the local queries above.
			SearchTask searchTask = new SearchTask(new FormFragment(this), getActivity());
			searchTask.execute(query);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case saveMenuId:
				// putExtra takes a primitive int array, so the boxed ids are copied one by one;
				// for example selectedIds [12, 7] becomes registrant_ids {12, 7}.
				int[] selectedUserIds = new int[selectedIds.size()];
				for(int j = 0; j < selectedUserIds.length; ++j) {
					selectedUserIds[j] = selectedIds.get(j);
				}
				Intent callback = new Intent();
				callback.putExtra("registrant_ids", selectedUserIds);
				// The result is set before the back navigation so it is already in place when the
				// screen closes.
				setResult(Activity.RESULT_OK, callback);
				getActivity().onBackPressed();
				break;
		}
		// Every item, including save, is still passed to the base class handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu would not be called, so neither the
		// search nor the save item would appear.
		setHasOptionsMenu(true);
		String conversationId = getArguments().getString("conversationId");
		Bundle bundle = getArguments();
		// Existing participants start out selected, so they show as checked and stay in the
		// returned array unless the user taps them off.
		if(bundle != null && bundle.containsKey("participants")) {
			int[] existingParticipantsIds = bundle.getIntArray("participants");
			for(int id : existingParticipantsIds) {
				selectedIds.add(id);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated rootView is kept across view recreations. On reuse it is detached from its
		// old parent because a view can belong to only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_message_add_participants, container, false);
		} else {
			viewReused = true;
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		super.onListItemClick(listView, v, position, id);
		Object object = listView.getItemAtPosition(position);

		// Only Attendee rows toggle selection; other row types are ignored.
		if (object instanceof Attendee) {
			Attendee item = (Attendee) object;
			try {
				int selectedItemIndex = Integer.parseInt(item.getId());
				if(selectedIds.contains(selectedItemIndex)) {
					// Calling remove with an int would remove by position, so indexOf first turns
					// the id value into its position in the list.
					selectedIds.remove(selectedIds.indexOf(selectedItemIndex));
				} else {
					selectedIds.add(selectedItemIndex);
				}
			} catch (Exception e) {
				// If the id does not parse as an integer, the selection stays unchanged and only
				// the stack trace is printed.
				e.printStackTrace();
			}
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The helper builds the search menu and reports typing to onTextChanged and submits to
		// onQueryTextSubmit.
		searchHelper = new ActionMenuHelper(getContext(), this);
		searchHelper.createMenu(menu, inflater);

		if(getContext() != null)
			menu.add(0, saveMenuId, 0, LocalizedText.getLocalized("inbox_action_save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onTextChanged(CharSequence newText, int count) {
		// Only cleared text reacts here; non-empty text waits for a submit.
		if(newText.toString().equals("")) {
			showEmptySearch();
		}
	}

	/**
	 * As a non-static inner class, the adapter reads the fragment's selectedIds directly.
	 */
	private class MultiSelectAdapter extends Attendee.TCListObjectAdapter {
		public MultiSelectAdapter(Context context, List objects) {
			super(context, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			Object object = getItem(position);
			if(object instanceof Attendee) {
				Attendee attendee = (Attendee) object;
				int attendeeId = Integer.parseInt(attendee.getId());
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				if(checkBox != null) {
					checkBox.setVisibility(View.VISIBLE);
					// Both states are set explicitly because recycled row views keep the previous
					// checkbox state.
					if(selectedIds.contains(attendeeId)) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
			}
			return view;
		}
	}
}
