package com.melvovio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.modules.checkin.scan.CheckinSync;
import com.melvovio.app.modules.form.FormSubmitter;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * What was made on the device and still waits for the network to be sent to the server: the
 * check-ins and check-outs stored offline, the favourites changed on the device, and the form submissions kept
 * offline (formsubmissionV1). Told of each change of the network (the application registers it): once online, it
 * sends the check-ins and the form submissions.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isOnline(context))
            return;
        CheckinSync.syncCheckins(context, false);
        new FormSubmitter().startSubmission(context);
    }

    /** True when nothing made on the device waits to be sent. */
    public static boolean isSynced(Context context) {
        return DatabaseHelper.countMatching("checkins", "synced = '0' AND deleted = '0'", null) == 0
                && DatabaseHelper.countMatching("personal", "synced = '0'", null) == 0;
    }

    public static boolean isContentSynced(Context context) {
        return isSynced(context);
    }
}
