package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.sync.PersonalDownloadRequest;

/**
 * Brings the user's own data of an event (my program) up to date in the background.
 */
public class DataSync {

    public static void sync(Context context, String eventId, BaseRequest.RequestCallback callback) {
        PersonalDownloadRequest request = new PersonalDownloadRequest(context, eventId);
        request.setCallback(callback);
        request.start();
    }
}
