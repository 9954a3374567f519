package com.melvovio.app.receiver;

import android.content.Context;

import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * What was made on the device and still waits for the network to be sent to the server: the
 * check-ins and check-outs stored offline, and the favourites changed on the device.
 */
public class NetworkChangeReceiver {

    /** True when nothing made on the device waits to be sent. */
    public static boolean isSynced(Context context) {
        return DatabaseHelper.countMatching("checkins", "synced = '0' AND deleted = '0'", null) == 0
                && DatabaseHelper.countMatching("personal", "synced = '0'", null) == 0;
    }

    public static boolean isContentSynced(Context context) {
        return isSynced(context);
    }
}
