/*
 * Click handler for a speaker launcher row tied to the fragment's session. It either launches the
 * native speakers module with a database query, or opens the launcher's web url filtered to this
 * session.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.ModuleLauncher;

class SpeakersListener implements View.OnClickListener {

	final SessionDetailFragment fragment;
	final DbRow row;

	SpeakersListener(SessionDetailFragment fragment, DbRow row) {
		this.fragment = fragment;
		this.row = row;
	}

	@Override
	public void onClick(View v) {
		// Native launchers show a local speaker list, others open the launcher's mobile url
		if (row.getOrDefault("displaytype", "").equals("native")) {
			Intent intent = new Intent();

			// The query selects the names of speakers linked to this session through
			// speaker_session. The session id is placed inside quotes as a string literal.
			String query = String
					.format("SELECT speakers.name FROM speakers INNER JOIN speaker_session ON speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid == '%1$s'",
							fragment.sessionId);

			intent.putExtra("launcherid", row.get("id"));
			intent.putExtra("query", query);
			ModuleLauncher.launch(fragment.getHostActivity(), intent, ModuleLauncher.SPEAKERS, row.get("title"));
		} else {
			String url = row.getOrDefault("mobileurl", "");
			// The filter is joined with "&", which assumes mobileurl already has a query string.
			// An empty mobileurl gives a url that starts with "&".
			url += "&datasource=speaker&datasourceparent=session&datasourceparentid="
					+ fragment.sessionId;

			AddressUtils.openUrl(fragment, url);
		}
	}
}
