package com.nordelor.keyboard.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Feature switches of the app ("f_noti_off", ...), kept in the app's preferences; a switch that
 * was never set is off.
 */
public class SwitchConfig {

    private static final String PREFS = "switch_config";
    private static SwitchConfig instance;

    private final SharedPreferences prefs;

    private SwitchConfig(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SwitchConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SwitchConfig(context);
        }
        return instance;
    }

    public boolean isOn(String key) {
        return prefs.getBoolean(key, false);
    }
}
