/*
 * Opens private shared preferences by name, answering null instead of throwing when no context is
 * given.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named shared preferences of the app's modules.
 */
public class PreferenceHelper {

    public static SharedPreferences getPreferences(Context context, String name) {
        if (context == null) return null;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
