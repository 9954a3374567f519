/*
 * Turns an IME Done action on the interest field into one AddInterestTask per comma-separated,
 * trimmed, non-empty entry, and consumes the event.
 */
package com.melvovio.app.modules.profile;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class InterestEditorActionListener implements TextView.OnEditorActionListener {
	final InterestsFragment owner;

	InterestEditorActionListener(InterestsFragment owner) {
		this.owner = owner;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String text = v.getText().toString();
		// The mask strips flag bits so only the action code is compared.
		boolean actionDone = (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE;

		if (!actionDone || text.equals("")) return false;

		// For 'music, ,art' this yields 'music' and 'art', and the blank middle entry is skipped.
		String[] interests = text.split(",");

		for (int i = 0; i < interests.length; i++) {
			String interest = interests[i].trim();
			if (interest.equals("")) continue;
			// each comma-separated interest is added with its own request
			AddInterestTask addTask = new AddInterestTask(InterestEditorActionListener.this, v);
			addTask.execute(interest);
		}

		return true;
	}
}
