/*
 * Lets the user pick participants from the inherited list and shows a Next action only while at
 * least one is selected. Next opens the create-group screen with the chosen ids. When that screen
 * returns RESULT_OK with a "conversationid", this screen passes the same id back as its own result
 * and closes, so the id reaches whoever opened the picker.
 */
package com.melvovio.app.modules.conversation;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.ActionMenuHelper;

public class ParticipantPickerFragment extends AddParticipantsFragment {

	private ActionMenuHelper actionBarHelper;

	private final int menuItemId = 1;

	private MenuItem nextMenuItem;

	public ParticipantPickerFragment() {
	}

	private void updateNextItemVisibility() {
		// Depends on nextMenuItem having been added in onCreateOptionsMenu.
		if (selectedIds.size() > 0) {
			nextMenuItem.setVisible(true);
		} else {
			nextMenuItem.setVisible(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		actionBarHelper = new ActionMenuHelper(getContext(), this);
		actionBarHelper.inflateMenu(menu, inflater);
		if (getContext() != null) {
			nextMenuItem = menu.add(0, menuItemId, 0, LocalizedText.getLocalized("inbox_action_next"));
			nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Starts hidden because nothing is selected yet.
			nextMenuItem.setVisible(false);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Runs after super so it sees the selection as changed by this click.
		updateNextItemVisibility();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuItemId) {
			// Copies the selected ids in list order, so a selection of [7, 3] becomes {7, 3}.
			final int[] participants = new int[selectedIds.size()];
			for (int i = 0; i < participants.length; i++) {
				participants[i] = selectedIds.get(i);
			}
			Intent intent = new Intent();
			intent.putExtra("participants", participants);
			FragmentActivity activity = this.getFragmentActivity();
			if (activity != null) {
				// request code 2: create-group screen
				Navigator.startForResult(activity, intent, Navigator.SCREEN_CREATE_GROUP, LocalizedText.getLocalized("inbox_title_new_groupchat"), 2);
			}
		}
		// Reports every item as handled, including items other than Next.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Matches the request code 2 used when Next starts the create-group screen.
			case 2:
				if (resultCode == Activity.RESULT_OK && data.hasExtra("conversationid")) {
					final Intent intent = new Intent();
					intent.putExtra("conversationid", data.getStringExtra("conversationid"));
					setResult(Activity.RESULT_OK, intent);
					Navigator.finish(this);
				}
				break;
		}
	}
}
