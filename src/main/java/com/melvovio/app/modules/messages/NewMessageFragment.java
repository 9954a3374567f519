/*
 * Writes a message to one attendee and sends it. createView inflates the layout and binds the
 * shared composer input and button. A click disables the button and starts a background task with
 * the typed text. The task posts the event id, sender user id, recipient attendee id and text to
 * the backend. Back on the main thread, the task reads the answer as JSON and chooses an error or
 * a success message. It enables the button again only on failure and shows a single-button dialog.
 */
package com.melvovio.app.modules.messages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.views.ConfirmDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Writes a message to an attendee (argument {@code attendeeid}) and sends it with the backend's {@code message/send}. */
public class NewMessageFragment extends MessageComposer implements View.OnClickListener {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        bindComposer(view, R.id.message, R.id.send);
        // bindComposer must run first, because it is what assigns sendButton.
        sendButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Disabled while the request runs, so one click sends one message; onPostExecute enables
        // it again only when sending failed.
        sendButton.setEnabled(false);
        // The text is read here on the main thread and reaches the task as its single argument,
        // texts[0].
        new SendMessageTask(this).execute(messageInput.getText().toString());
    }

    /** Sends the message; the answer is shown in a dialog whose button leaves the screen once it is sent. */
    static class SendMessageTask extends AsyncTask<String, Void, String> {
        final NewMessageFragment outer;

        SendMessageTask(NewMessageFragment outer) {
            this.outer = outer;
        }

        @Override
        protected String doInBackground(String... texts) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
            params.add(new BasicNameValuePair("senderuserid", UserSession.getUserId(outer.getContext())));
            params.add(new BasicNameValuePair("recipientattendeeid", outer.getArgs().getString("attendeeid")));
            params.add(new BasicNameValuePair("description", texts[0]));
            // Runs off the main thread; the raw answer string is handed unchanged to
            // onPostExecute.
            return ApiClient.post("message/send", params, outer.getContext());
        }

        @Override
        protected void onPostExecute(String answer) {
            // The fragment may have left its activity while the request ran; in that case nothing
            // is shown.
            if (outer.getActivity() == null) return;
            String error;
            try {
                // Any exception while parsing, such as a non-JSON answer, becomes the
                // no-connection message. An answer {"error":"x"} shows x, while {} counts as sent.
                JSONObject result = new JSONObject(answer);
                error = result.has("error") ? result.getString("error") : null;
            } catch (Exception e) {
                error = LocalizedText.getLocalized("general_error_no_connection");
            }
            boolean sent = error == null;
            // Only a failed send leaves the button usable for a retry.
            outer.sendButton.setEnabled(!sent);
            new ConfirmDialog(outer.getActivity(), false, null,
                    sent ? LocalizedText.getLocalized("messages_message_sent") : error,
                    LocalizedText.getLocalized("general_alert_button_ok"), null,
                    new ConfirmClickListener(this, sent), null).show();
        }
    }
}
