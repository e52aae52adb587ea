/*
 * Holds a process-wide flag that callers set. It also registers a given receiver for screen-off,
 * screen-on and user-present broadcasts, and unregisters it. Both helpers print and swallow any
 * RuntimeException, such as the IllegalArgumentException Android throws when a receiver that was
 * never registered is unregistered.
 */
package com.nordelor.keyboard.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A shared flag raised by screen on/off broadcasts, and the registration of the receivers that
 * raise it.
 */
public class ScreenStateManager {

    /**
     * Volatile, so a value set from a receiver on one thread is seen by readers on other threads.
     */
    private static volatile boolean flag;

    public static void setFlag(boolean value) {
        flag = value;
    }

    public static void register(BroadcastReceiver receiver, Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            context.registerReceiver(receiver, filter);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static void unregister(BroadcastReceiver receiver, Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
