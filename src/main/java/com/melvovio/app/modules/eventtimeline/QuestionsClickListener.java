/*
 * Keeps the session detail fragment it was built with. On a tap it logs an analytics event for
 * that session and opens the question screen with the session id, the event id and the session's
 * name as title.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Tracker;

/** The session's questions: opens the questions screen of the session. */
class QuestionsClickListener implements View.OnClickListener {

    private final SessionDetailFragment fragment;

    QuestionsClickListener(SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracker.Analytics.trackEvent("questions", "session", fragment.sessionId);
        Intent intent = new Intent();
        intent.putExtra("sessionid", fragment.sessionId);
        // The event id is read from the session's own row, so the question screen gets the event
        // that the session belongs to.
        intent.putExtra("eventid", fragment.sessionRow.get("eventid"));
        intent.putExtra("showquestions", true);
        Navigator.open(fragment.getActivity(), intent, Navigator.ASK_QUESTION, fragment.sessionRow.get("name"));
    }
}
