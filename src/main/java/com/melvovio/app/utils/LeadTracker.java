package com.melvovio.app.utils;

/**
 * Lead tracking (provisional: the member the chat list calls; the leads issue owns this class).
 * While a lead-tracking session runs on the device, screens that need a signed-in user don't ask to sign in.
 */
public class LeadTracker {

    static boolean active;

    public static boolean isActive() {
        return active;
    }
}
