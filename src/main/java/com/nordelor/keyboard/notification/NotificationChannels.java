/*
 * Defines two channel ids and registers their channels on Android 8 and later. createBuilder
 * registers them on demand, so when the notification manager is available, the builder's channel
 * exists before anything is posted on it.
 */
package com.nordelor.keyboard.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The app's notification channels: the persistent tools notification and the theme notices.
 */
public class NotificationChannels {

    public static final String FOREGROUND = "foreground_channel_id";
    public static final String THEMES = "Themes";

    /**
     * Creates the channels (Android 8 and later; earlier versions have none).
     */
    public static void create(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // Low importance with no badge and no vibration, for a notice that stays up.
        NotificationChannel foreground = new NotificationChannel(FOREGROUND, "Tools", NotificationManager.IMPORTANCE_LOW);
        foreground.setShowBadge(false);
        foreground.enableVibration(false);
        nm.createNotificationChannel(foreground);
        // Registering a channel id that already exists does not add a second channel, so create
        // can run again.
        nm.createNotificationChannel(new NotificationChannel(THEMES, "Themes", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * A builder on the given channel, created first when it is missing.
     */
    public static NotificationCompat.Builder createBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(channelId) == null) {
                create(context);
                // An id that create does not define still gets a channel, named after the id
                // itself, at default importance.
                if (nm.getNotificationChannel(channelId) == null) {
                    nm.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
        }
        // Below Android 8 the channel id is carried on the builder, but the system does not use
        // it.
        return new NotificationCompat.Builder(context, channelId);
    }
}
