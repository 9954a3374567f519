/*
 * Handles the server's answer to the current user's accept or decline of a meeting request on a
 * session detail screen. On success it stores the reply in the local "persprog" table, refreshes
 * the attendee list, closes the fragment's progress dialog, logs an analytics event and hides the
 * reply buttons. On error it closes the dialog and shows the error text.
 */
package com.melvovio.app.modules.eventtimeline;

import android.content.ContentValues;
import android.view.View;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.invites.api.MeetingRequestApi;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.FormInputs;
import com.melvovio.app.utils.Tracker;
import com.melvovio.app.views.AlertDialogs;

/* package */ class MeetingResponseListener implements MeetingRequestApi.MeetingRequestRequestListener
{
    final SessionDetailFragment fragment;
    /**
     * The id of the button that sent the reply, which decides whether the reply is stored as
     * accepted or declined.
     */
    final int buttonId;

    /* package */ MeetingResponseListener(final SessionDetailFragment sessionDetailFragment, final int id)
    {
        this.fragment = sessionDetailFragment;
        this.buttonId = id;
    }

    @Override
    public void onSuccess() {
        String status;
        // Only the accept button's id maps to "confirmed"; any other id is stored as "declined".
        if(buttonId == R.id.accept)
            status = "confirmed";
        else
            status = "declined";

        ContentValues values = new ContentValues();
        values.put("meetingstatus", status);
        // Matches on both the fragment's session id and the signed-in attendee id, so only this
        // user's row for this session changes.
        DatabaseHelper.updateWhere("persprog", values, "sessionid = " + fragment.sessionId + " AND attendeeid = " + FormInputs.UserSession.getAttendeeId(fragment.getContext()));

        // Runs after the database update so the refreshed attendee list reads the new status.
        fragment.showAttendees();
        // The dialog is dismissed only if it exists and is still showing.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        if(status.equalsIgnoreCase("confirmed"))
        {
            Tracker.Analytics.trackEvent("acceptmeeting", "session", fragment.sessionId);
        }
        else
        {
            Tracker.Analytics.trackEvent("declinemeeting", "session", fragment.sessionId);
        }
        // Once the reply is stored, the accept and decline buttons are hidden.
        fragment.rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
    }

    @Override
    public void onError(String error) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        AlertDialogs.showMessage(fragment.getActivity(), false, "", error);
    }
}
