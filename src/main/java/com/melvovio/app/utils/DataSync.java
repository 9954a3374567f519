package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.sync.CheckInDownloadRequest;
import com.melvovio.app.utils.sync.PersonalDownloadRequest;
import com.melvovio.app.utils.sync.RegistrantDownloadRequest;

/**
 * Brings the user's own data of an event (my program), and the event's registrants and check-ins, up to date in the background.
 */
public class DataSync {

    public static void sync(Context context, String eventId, BaseRequest.RequestCallback callback) {
        PersonalDownloadRequest request = new PersonalDownloadRequest(context, eventId);
        request.setCallback(callback);
        request.start();
    }

    /** Brings the event's registrants and check-ins up to date in the background (event loaded, signed in). */
    public static void syncEvent(Context context, String eventId) {
        new RegistrantDownloadRequest(context, eventId).start();
        new CheckInDownloadRequest(context, eventId).start();
    }
}
