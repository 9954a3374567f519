/*
 * Opens rating for the session shown in a session detail fragment. Rows whose displaytype is
 * "native" open the in-app rating screen, and any other value opens the row's mobile URL with
 * rating parameters added. Both paths then log a "sessionrating" event.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.DbRow;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.AddressUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

/* package */ class SessionRatingClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;
    private final DbRow session;

    /**
     * Instantiates a new Session rating click listener.
     * @param fragment the fragment
     * @param session  the session
     */
    /* package */ SessionRatingClickListener(final SessionDetailFragment fragment, final DbRow session)
    {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View v)
    {

        // A missing displaytype defaults to "", so such rows take the URL branch.
        if (session.getStringOrDefault("displaytype", "").equals("native"))
            {
            // The query and the sessionid extra use the fragment's session id, while launcherid
            // comes from the row passed in at construction.
            String query = String.format("SELECT name FROM sessions WHERE id == '%1$s'", fragment.sessionId);
            Intent intent = new Intent();
            intent.putExtra("launcherid", session.get("id"));
            intent.putExtra("query", query);
            intent.putExtra("sessionid", fragment.sessionId);
            Navigator.open(fragment.getActivity(), intent, Navigator.SESSION_RATING, session.get("title"));
            }
        else
            {
            DatabaseHelper.findFirstRow("app");
            // For session id 42 this appends "&rateobject=session&rateobjectid=42"; with no
            // mobileurl the URL is just that suffix.
            String urlRating = session.getStringOrDefault("mobileurl", "") + "&rateobject=session&rateobjectid=" + fragment.sessionId;
            AddressUtils.openUrl(fragment, urlRating);
            }

        // Logged after either branch, using the id from the fragment's own session row.
        Tracker.Analytics.trackEvent("sessionrating", "session", fragment.sessionRow.get("id"));
    }
}
