package com.nordelor.keyboard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * The keyboard's local companion service: the input method binds to it while it has an input
 * bound, so the app process keeps its state between keyboard sessions.
 */
public class CoolKeyboardServer extends Service {
    public static final String KEY_FIRST_RUN_TIME = "KEY_FIRST_RUN_TIME";

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public CoolKeyboardServer getService() {
            return CoolKeyboardServer.this;
        }
    }

    /**
     * First run of the keyboard: records when it happened; the settings read their own defaults
     * from the KEY_DEFAULT_* resources.
     */
    public static void initDefaults(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(KEY_FIRST_RUN_TIME)) {
            prefs.edit().putLong(KEY_FIRST_RUN_TIME, System.currentTimeMillis()).apply();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
