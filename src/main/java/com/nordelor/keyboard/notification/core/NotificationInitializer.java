package com.nordelor.keyboard.notification.core;

import android.content.Context;

import com.nordelor.keyboard.notification.NotificationChannels;
import com.sylario.coolkeyboard.base.app.BaseApplication;

/**
 * Readies the app's notifications at start-up: the channels exist before the first notice (the
 * persistent tools notification, theme notices) is posted.
 */
public class NotificationInitializer {

    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        NotificationChannels.create(context);
        initialized = true;
    }
}
