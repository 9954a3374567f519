/*
 * Handles the result of sending a meeting request from an AddMeetingRequestFragment and drives
 * that fragment's UI. On success it shows a short toast, then starts an AgendaRequest that does
 * its work on the io scheduler and delivers results on the main thread, and reacts to the string
 * it emits. On error it shows the message in an alert. Every path dismisses the fragment's shared
 * progressDialog, each time first checking that it is non-null and showing.
 */
package com.melvovio.app.modules.invites;

import android.widget.Toast;

import com.melvovio.app.modules.agenda.AgendaRequest;
import com.melvovio.app.modules.invites.api.MeetingRequestApi;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.AlertDialogs;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

class MeetingRequestSentListener implements MeetingRequestApi.MeetingRequestRequestListener {
    final AddMeetingRequestFragment addMeetingRequestFragment;

    MeetingRequestSentListener(AddMeetingRequestFragment addMeetingRequestFragment) {
        this.addMeetingRequestFragment = addMeetingRequestFragment;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(addMeetingRequestFragment.getActivity(), LocalizedText.getLocalized("meetingrequest_alert_message_request_send"), Toast.LENGTH_SHORT).show();
        // Subscribing only starts the agenda reload, so the code after this chain runs before any
        // result arrives.
        new AgendaRequest(addMeetingRequestFragment.getActivity()).forActivity(addMeetingRequestFragment.getActivity()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(t -> {
                    if (addMeetingRequestFragment.progressDialog != null && addMeetingRequestFragment.progressDialog.isShowing()) {
                        addMeetingRequestFragment.progressDialog.dismiss();
                    }

                }).subscribe(result -> {
                    if (addMeetingRequestFragment.progressDialog != null && addMeetingRequestFragment.progressDialog.isShowing()) {
                        addMeetingRequestFragment.progressDialog.dismiss();
                    }
                    // The emitted item is cast to String. An empty result does nothing, "complete"
                    // in any letter case closes the screen through onBackPressed, and any other
                    // text is shown as an alert.
                    String s = (String) result;
                    if (!StringUtils.isEmpty(s)) {
                        if (s.equalsIgnoreCase("complete")) {
                            addMeetingRequestFragment.getActivity().onBackPressed();
                        } else {
                            AlertDialogs.show(addMeetingRequestFragment.getActivity(), false, "", s);
                        }
                    }

                });
        // Dismisses the dialog at once, without waiting for the agenda reload started above.
        if (addMeetingRequestFragment.progressDialog != null && addMeetingRequestFragment.progressDialog.isShowing()) {
            addMeetingRequestFragment.progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String message) {
        if (addMeetingRequestFragment.progressDialog != null && addMeetingRequestFragment.progressDialog.isShowing()) {
            addMeetingRequestFragment.progressDialog.dismiss();
        }
        AlertDialogs.show(addMeetingRequestFragment.getActivity(), false, "", message);
    }
}
