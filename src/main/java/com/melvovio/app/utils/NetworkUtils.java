/*
 * Gives boolean checks for an active connection, a missing view and granted permissions. The many
 * connection and view methods all reduce to isNetworkAvailable or a null test.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.melvovio.app.TCApplication;

/**
 * Connectivity and permission checks.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager or no active network all answer false
        // instead of throwing.
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline() {
        // Uses the application instance, for callers that hold no Context.
        return isNetworkAvailable(TCApplication.getInstance());
    }

    public static boolean isConnected() {
        return isOnline();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** true when the screen's view is gone (the screen was left before a result came). */
    public static boolean isNull(View view) {
        return view == null;
    }

    public static boolean isViewNull(View view) {
        return view == null;
    }

    public static boolean isNullView(View view) {
        return view == null;
    }

    /** @param permission the name after "android.permission.", e.g. "CAMERA" */
    public static boolean hasPermission(Context context, String permission) {
        // For example, "CAMERA" checks "android.permission.CAMERA". A null context answers false.
        return context != null && context.checkCallingOrSelfPermission("android.permission." + permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /** true where no runtime permission has to be asked (before Android 6). */
    public static boolean isPermissionOverridden(Context context, String permission) {
        // Depends only on the SDK level, since context and permission are not read. It is true on
        // every device before M and false on every later one.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
