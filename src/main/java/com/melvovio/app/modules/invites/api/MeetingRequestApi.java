/*
 * Sends meeting create, confirm and decline calls to the server off the UI thread and reports the
 * outcome back on it. Each public method starts a new worker thread that builds form parameters,
 * adds the current user's id from UserSession, posts them with ApiClient and parses the reply as
 * JSON. A status of "200" posts a success runnable, and any other status posts one that carries
 * the reply's "error" text. Any exception while parsing posts one with a generic localized
 * message. Each runnable goes through activity.runOnUiThread and calls the caller's listener.
 */
package com.melvovio.app.modules.invites.api;

import android.app.Activity;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.FormInputs.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MeetingRequestApi {

    /**
     * attendeeId is sent as the "invitees" form field. The call returns at once and the listener
     * is called later.
     */
    public static void createMeeting(Activity activity, MeetingRequestRequestListener listener, String eventId, String title, String message, String startTime, String endTime, String location, String attendeeId) {
        new CreateThread(activity, listener, eventId, title, message, startTime, endTime, location, attendeeId).start();
    }

    public static void respondToMeeting(Activity activity, MeetingRequestRequestListener listener, String meetingId, boolean confirmed, String message) {
        new StatusThread(activity, listener, meetingId, confirmed, message).start();

    }

    /**
     * Same as the five-argument form with a null message, so no "message" field is sent.
     */
    public static void respondToMeeting(Activity activity, MeetingRequestRequestListener listener, String meetingId, boolean confirmed) {
        new StatusThread(activity, listener, meetingId, confirmed, null).start();

    }

    static class CreateThread extends Thread {
        /**
         * Package-private so the Create runnables in this package can reach the listener.
         */
        MeetingRequestRequestListener listener;
        private Activity activity;
        private String eventId;
        private String title;
        private String message;
        private String startTime;
        private String endTime;
        private String location;
        private String invitees;

        public CreateThread(Activity activity, MeetingRequestRequestListener listener, String eventId, String title, String message, String startTime, String endTime, String location, String invitees) {
            this.activity = activity;
            this.listener = listener;
            this.eventId = eventId;
            this.title = title;
            this.message = message;
            this.startTime = startTime;
            this.endTime = endTime;
            this.location = location;
            this.invitees = invitees;
        }

        @Override
        public void run() {
            // Thread.run does nothing when the thread was built without a Runnable target, as
            // here.
            super.run();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("eventid", eventId));

            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("message", message));
            params.add(new BasicNameValuePair("starttime", startTime));
            params.add(new BasicNameValuePair("endtime", endTime));
            params.add(new BasicNameValuePair("location", location));
            params.add(new BasicNameValuePair("invitees", invitees));
            params.add(new BasicNameValuePair("userid", UserSession.getUserId(activity)));
            String response = ApiClient.post("meeting/create", params, activity);
            try {
                JSONObject js = new JSONObject(response);
                // The status is compared as a string, so only the exact text "200" counts as
                // success.
                if (js.getString("status").equals("200")) {
                    activity.runOnUiThread(new CreateSuccessRunnable(this));
                } else {
                    // If the reply has no "error" key, getString throws. That lands in the catch
                    // below and gives the generic message.
                    String errorMsg = js.getString("error");
                    activity.runOnUiThread(new CreateErrorRunnable(this, errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new CreateGenericErrorRunnable(this));
            }
        }
    }

    /**
     * Follows the same request and reply flow as CreateThread, but answers an existing meeting.
     */
    static class StatusThread extends Thread {
        MeetingRequestRequestListener listener;
        private Activity activity;
        private String meetingId;
        private boolean confirmed;
        private String message;

        public StatusThread(Activity activity, MeetingRequestRequestListener listener, String meetingId, boolean confirmed, String message) {
            this.activity = activity;
            this.listener = listener;
            this.meetingId = meetingId;
            this.confirmed = confirmed;
            this.message = message;
        }

        @Override
        public void run() {
            super.run();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("meetingid", meetingId));
            params.add(new BasicNameValuePair("userid", UserSession.getUserId(activity)));
            // The message is optional: null or empty leaves the field out of the request.
            if (message != null && !message.isEmpty()) {
                params.add(new BasicNameValuePair("message", message));
            }

            // confirmed picks the endpoint: true posts to meeting/confirm, false posts to
            // meeting/decline.
            String response = ApiClient.post(confirmed ? "meeting/confirm" : "meeting/decline", params, activity);
            try {
                JSONObject js = new JSONObject(response);
                if (js.getString("status").equals("200")) {
                    activity.runOnUiThread(new StatusSuccessRunnable(this));
                } else {
                    String errorMsg = js.getString("error");
                    activity.runOnUiThread(new StatusErrorRunnable(this, errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new StatusGenericErrorRunnable(this));
            }
        }
    }


    /**
     * Shared callback for create and status calls; both threads invoke it through
     * activity.runOnUiThread.
     */
    public interface MeetingRequestRequestListener {
        void onSuccess();

        void onError(String error);
    }
}
