/*
 * Holds a build-time switch, wraps LocalBroadcastManager for sending and registering in-process
 * broadcasts by action name, and checks through the application's PackageManager whether a package
 * is installed or an intent has an activity to handle it.
 */
package com.melvovio.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvovio.app.TCApplication;

/**
 * Build switches and the in-app broadcasts between parts of the app.
 */
public class FeatureFlags2 {

    // the backend runs in several environments; each event remembers the one it lives in
    private static final boolean MULTI_ENVIRONMENT = true;

    /**
     * Always true, as MULTI_ENVIRONMENT is a compile-time constant.
     */
    public static boolean isEnabled() {
        return MULTI_ENVIRONMENT;
    }

    public static void sendBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        // LocalBroadcastManager delivers only to receivers registered through it in this process,
        // such as those added by registerReceiver.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerReceiver(Context context, String action, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            TCApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which
            // becomes false.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canResolve(Intent intent) {
        return intent.resolveActivity(TCApplication.getInstance().getPackageManager()) != null;
    }
}
