/*
 * Opens the ask-a-question screen for the session shown in SessionDetailFragment, logging an
 * analytics event first. The session id and its event id travel as intent extras, and the session
 * name is passed to Navigator as the screen title.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

/* package */ class AskQuestionClickListener implements View.OnClickListener
{
    private final SessionDetailFragment fragment;

    /**
     * Instantiates a new Ask question click listener.
     *
     * @param fragment the fragment
     */
    /* package */ AskQuestionClickListener(final SessionDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Tracker.Analytics.trackEvent("askaquestion", "session", fragment.sessionId);
        Intent intent = new Intent();
        intent.putExtra("sessionid", fragment.sessionId);
        // The event id is read from the fragment's session row, not stored here.
        intent.putExtra("eventid", fragment.sessionRow.get("eventid"));
        Navigator.open(fragment.getActivity(), intent, Navigator.ASK_QUESTION, fragment.sessionRow.get("name"));
    }
}
