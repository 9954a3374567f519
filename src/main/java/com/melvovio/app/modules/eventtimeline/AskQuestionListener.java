/*
 * Click handler that logs an ask-a-question tracking event for the fragment's session. It then
 * launches the ask-question module, passing the session id, event id and session name as intent
 * extras and using the session name as the module title.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ModuleLauncher;
import com.melvovio.app.utils.Tracker;

class AskQuestionListener implements View.OnClickListener {

	final SessionDetailFragment fragment;

	AskQuestionListener(SessionDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Tracker.instance.trackEvent("askaquestion", "session", fragment.sessionId);

		Intent intent = new Intent();
		intent.putExtra("sessionid", fragment.sessionId);
		intent.putExtra("eventid", fragment.sessionRow.get("eventid"));
		intent.putExtra("sessionname", fragment.sessionRow.get("name"));
		ModuleLauncher.launch(fragment.getHostActivity(), intent, ModuleLauncher.ASK_QUESTION, fragment.sessionRow.get("name"));
	}
}
