/*
 * Holds the session detail fragment and one sub-session's row. A tap opens that row's session
 * detail through the fragment's host activity.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.LocalizedText;

/** A sub-session's cell: opens its detail. */
class SubsessionClickListener implements View.OnClickListener {

    private final SessionDetailFragment fragment;
    private final DbRow session;

    SubsessionClickListener(SessionDetailFragment fragment, DbRow session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the row's id travels in the intent, under the same "id" key that the sessions list
        // uses when it opens a detail.
        intent.putExtra("id", session.getValue("id"));
        Navigator.navigate(fragment.getHostActivity(), intent, Navigator.SESSION_DETAIL, LocalizedText.getLocalized("session_title_detail"));
    }
}
