/*
 * Posts and removes chat notifications through NotificationManager, using one shared channel.
 */
package com.melvovio.app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dabpumps.d_events.R;

/**
 * The app's system notifications of chat messages: one per conversation (its id is the notification's id).
 */
public class NotificationUtils {

    private static final String CHANNEL = "chat";

    public static void show(Context context, String conversationId, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one again with the same id keeps the existing
        // channel's settings, so this runs on every show.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon_group_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        // The conversation id must parse as a decimal int. A later message in the same
        // conversation replaces its notification instead of adding another.
        manager.notify(Integer.parseInt(conversationId), builder.build());
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the int id posted by show, which is the parsed conversation id.
        manager.cancel(id);
    }
}
