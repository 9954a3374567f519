package com.melvovio.app.modules.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationReceiver extends BroadcastReceiver {
    final NotificationsFragment fragment;

    NotificationReceiver(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshCounts();
        fragment.dispatchNewIntent(intent);
    }
}
