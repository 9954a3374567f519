/*
 * Opens the notes screen scoped to the session shown in SessionDetailFragment, then logs an
 * analytics event. The note target is given by a type of "sessions" plus the session id, along
 * with the event id and a display title.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

/* package */ class NotesClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;

    /**
     * Instantiates a new Notes click listener.
     * @param fragment the fragment
     */
    /* package */ NotesClickListener(final SessionDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Intent i2 = new Intent();
        i2.putExtra("type", "sessions");
        i2.putExtra("typeid", fragment.sessionId);
        i2.putExtra("eventid", fragment.sessionRow.get("eventid"));
        i2.putExtra("displayTitle", fragment.sessionRow.get("name"));
        // The title argument falls back to "" when the row has no name, while the displayTitle
        // extra above carries the raw value as returned by get.
        Navigator.open(fragment.getActivity(), i2, Navigator.NOTES, fragment.sessionRow.getStringOrDefault("name",""));

        Tracker.Analytics.trackEvent("notes", "session", fragment.sessionId);
    }
}
