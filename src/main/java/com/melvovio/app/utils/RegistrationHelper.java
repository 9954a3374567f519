/*
 * Sends the signed-in registrant's registration for one item, or its cancellation, to the server
 * on a background thread, and mirrors a success in the local myagenda and persprog tables. Which
 * of the two requests is sent depends on whether myagenda already holds a row for the item's id,
 * and this is decided before the thread starts. Results go back through two Handlers: an empty
 * message 0 on success, or a message whose Bundle holds "registrationErrorMessage" for a refusal
 * or any exception.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dabpumps.d_events.R;
import com.melvovio.app.utils.FormInputs.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizedText;
import com.melvovio.app.utils.network.ParcelableNameValuePair;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration of the signed-in registrant for an item (a session): session/register, or session/unregister
 * when the session is in my agenda already. Success empties the success handler's queue with message 0 and
 * keeps the agenda row and my program's (persprog) row; a refusal sends the error handler the server's error as
 * "registrationErrorMessage".
 */
public class RegistrationHelper {

    /**
     * The constant's name plus "id" gives the request parameter's name: "sessionid" or
     * "attendeeid".
     */
    public enum Type { session, attendee }

    private final Context context;
    private final View rootView;
    private final Type type;
    private final String id;
    private final String eventId;

    public RegistrationHelper(Context context, View rootView, Type type, String id, String eventId) {
        this.context = context;
        this.rootView = rootView;
        this.type = type;
        this.id = id;
        this.eventId = eventId;
    }

    /** Registration needs a signed-in registrant. */
    public boolean isRegistrationEnabled() {
        return UserSession.isLoggedIn(context);
    }

    /** Shows the item's registration info to a registrant who may register; hides it otherwise. */
    public void load() {
        if (!isRegistrationEnabled()) hideRegistrationInfo();
    }

    public void hideRegistrationInfo() {
        View info = rootView.findViewById(R.id.session_registration_container);
        if (info != null) info.setVisibility(View.GONE);
    }

    public void register(Button button, final Handler successHandler, final Handler errorHandler, final ProgressDialog progressDialog) {
        // This is read on the caller's thread. The same flag picks the endpoint and decides
        // whether the local rows are deleted or inserted, so the two always agree.
        final boolean registered = DatabaseHelper.findFirst("myagenda", "sessionid", id).hasValue("sessionid");
        final String registrantId = UserSession.getRegistrantId(context);
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new ParcelableNameValuePair("eventid", eventId));
                params.add(new ParcelableNameValuePair(type.name() + "id", id));
                params.add(new ParcelableNameValuePair("registrantid", registrantId));
                // This default message is kept when the call throws or when the answer carries no
                // "error" field.
                String error = LocalizedText.getLocalized("general_alert_message_something_wrong");
                try {
                    // Both types post to the session endpoints; only the name of the id parameter
                    // differs between them.
                    JSONObject answer = new JSONObject(ApiClient.post(registered ? "session/unregister" : "session/register", params, context));
                    // Only a status field equal to 200 counts as success. A missing status reads
                    // as 0 and falls through to the error path.
                    if (answer.optInt("status") == 200) {
                        // the detail reads the registration from my program (persprog), which the server keeps with it
                        if (registered) {
                            DatabaseHelper.delete("myagenda", "sessionid", id);
                            DatabaseHelper.deleteWhere("persprog", "attendeeid = ? AND sessionid = ?", new String[]{UserSession.getAttendeeId(context), id});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("sessionid", id);
                            values.put("registrantid", registrantId);
                            DatabaseHelper.insert("myagenda", values);
                            // The same ContentValues is reused, so the persprog row gets
                            // sessionid, attendeeid and eventid but not registrantid.
                            values.remove("registrantid");
                            values.put("attendeeid", UserSession.getAttendeeId(context));
                            values.put("eventid", eventId);
                            DatabaseHelper.insert("persprog", values);
                        }
                        successHandler.sendEmptyMessage(0);
                        // Returning here keeps a success from also sending a message to the error
                        // handler.
                        return;
                    }
                    // A refusal that carries an "error" field replaces the default message with
                    // the server's text.
                    error = answer.optString("error", error);
                } catch (Exception e) {
                    // Network, JSON-parsing and database failures all end here and are reported
                    // with the default message.
                    AppConfig2.Dev.log("Registration", "not registered: " + e);
                }
                // Both a non-200 answer and an exception reach this point.
                if (progressDialog != null) progressDialog.dismiss();
                Message message = errorHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("registrationErrorMessage", error);
                message.setData(data);
                errorHandler.sendMessage(message);
            }
        }.start();
    }
}
