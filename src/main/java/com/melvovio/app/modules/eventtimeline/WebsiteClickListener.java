/*
 * Opens the session's url in the website screen titled with the session name, then logs an
 * analytics event.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

/* package */ class WebsiteClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;

    /**
     * Instantiates a new Website click listener.
     * @param fragment the fragment
     */
    /* package */ WebsiteClickListener(final SessionDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Intent i2 = new Intent();
        i2.putExtra("url", fragment.sessionRow.get("url"));
        Navigator.open(fragment.getActivity(), i2, Navigator.WEBSITE, fragment.sessionRow.get("name"));

        // Unlike the other session trackers, this one also passes the url as a fourth argument.
        Tracker.Analytics.trackEvent("website", "session", fragment.sessionId, fragment.sessionRow.get("url"));
    }
}
