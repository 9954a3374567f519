/*
 * Sends a decline for the fragment's meeting with the trimmed comment, showing the fragment's
 * progress dialog until the API calls back. onSuccess marks the user's persprog row for that
 * meeting as declined in the local database and finishes the activity with RESULT_OK. onError
 * dismisses the dialog and shows the returned message.
 */
package com.melvovio.app.modules.invites;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.dabpumps.d_events.R;
import com.melvovio.app.modules.invites.api.MeetingRequestApi;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;

/** Declines the meeting with the comment written; once the server has it, the user's status is "declined". */
class MeetingRequestClickListener implements View.OnClickListener, MeetingRequestApi.MeetingRequestRequestListener {
    final DeclineMeetingFragment fragment;

    MeetingRequestClickListener(DeclineMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String comment = ((EditText) fragment.rootView.findViewById(R.id.edComment)).getText().toString().trim();
        fragment.progressDialog.show();
        // This object is passed as the request listener, so the API's result comes back to
        // onSuccess or onError below.
        MeetingRequestApi.respondToMeeting(fragment.getActivity(), this, fragment.meetingId, false, comment);
    }

    @Override
    public void onSuccess() {
        fragment.progressDialog.dismiss();
        ContentValues values = new ContentValues();
        values.put("meetingstatus", "declined");
        // The meeting id is matched as the persprog sessionid together with the signed-in attendee
        // id, so only this user's row for the meeting changes.
        DatabaseHelper.updateWhereArgs("persprog", values, "sessionid = ? AND attendeeid = ?",
                new String[] { fragment.meetingId, UserSession.getAttendeeId(fragment.getContext()) });
        // RESULT_OK tells the calling screen that the decline went through before the activity
        // closes.
        fragment.getActivity().setResult(Activity.RESULT_OK);
        fragment.getActivity().finish();
    }

    @Override
    public void onError(String error) {
        fragment.progressDialog.dismiss();
        AlertDialogs.show(fragment.getActivity(), false, "", error);
    }
}
