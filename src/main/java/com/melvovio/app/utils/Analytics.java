/*
 * Gives each install a stable id: a random UUID made on the first call, saved in the "analytics"
 * preferences and read back on every later call.
 */
package com.melvovio.app.utils;

import android.content.SharedPreferences;

import com.melvovio.app.TCApplication;

import java.util.UUID;

/**
 * The app's analytics.
 */
public class Analytics {

    /** The install's analytics id. */
    public static synchronized String getId() {
        SharedPreferences preferences = TCApplication.getInstance().getSharedPreferences("analytics", 0);
        String id = preferences.getString("id", null);
        // The method is synchronized, so two first calls can't each make their own id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
