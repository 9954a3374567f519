package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories chosen to filter a list ({@code multiplechoice} preferences, {@code selecteditems}:
 * "group:ID" keys joined by commas), and whether a lead-tracking session runs on the device (then
 * screens that need a signed-in user don't ask to sign in).
 */
public class LeadTracker {

    static boolean active;

    public static boolean isActive() {
        return active;
    }

    /** A lead-tracking session runs on the device from now on (or stops): set once the event's data-capture form (module 99) was filled in. */
    public static void track(Fragment fragment, String eventId, boolean tracking) {
        active = tracking;
    }

    /** The names of the chosen groups joined by ", ": the filtered list's title; "" when none is chosen. */
    public static String getCurrentTitle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("multiplechoice", 0);
        List<String> names = new ArrayList<String>();
        for (String key : prefs.getString("selecteditems", "").split(",")) {
            if (!key.startsWith("group:")) continue;
            DbRow group = DatabaseHelper.findFirst("groups", "id", key.substring("group:".length()));
            if (group.has("name")) names.add(group.getString("name"));
        }
        return android.text.TextUtils.join(", ", names);
    }
}
