/*
 * Opens the session detail screen as a new activity for a tapped agenda row, choosing the intent
 * extras by whether the row has a meetingstatus value.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

class AgendaClickListener implements View.OnClickListener {
	final SessionDetailFragment fragment;
	final DbRow itemData;
	
	AgendaClickListener(final SessionDetailFragment detail,
			final DbRow agendaRow) {
		this.fragment = detail;
		this.itemData = agendaRow;
	}
	
	@Override
	public void onClick(View view) {
		// A non-null meetingstatus marks a meeting entry, which gets only the id and the
		// isFromAgendaMeeting flag.
		if (itemData.getValue("meetingstatus") != null) {
			final Intent intent = new Intent();
			intent.putExtra("id", itemData.getValue("id"));
			intent.putExtra("isFromAgendaMeeting", true);
			Navigator.navigate(fragment.getHostActivity(),
					intent, Navigator.REQUEST_SESSION_DETAIL,
					LocalizedText
							.getLocalized("session_title_detail"),
					Navigator.OpenType.Activity, false);
		} else {
			final Intent intent = new Intent();
			intent.putExtra("id", itemData.getValue("id"));
			// Other rows open as child agenda items and carry the row's ismyagenda value under the
			// myagenda key.
			intent.putExtra("isFromAgenda", true);
			intent.putExtra("isChildAgenda", true);
			intent.putExtra("myagenda",
					itemData.getValue("ismyagenda"));
			Navigator.navigate(fragment.getHostActivity(),
					intent, Navigator.REQUEST_SESSION_DETAIL,
					LocalizedText
							.getLocalized("session_title_detail"),
					Navigator.OpenType.Activity, false);
		}
	}
}
