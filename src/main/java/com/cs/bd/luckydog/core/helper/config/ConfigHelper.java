/*
 * Wraps one preferences file for the screens' flags: a one-time guide flag and, for each activity,
 * the end time saved when its raffle finished.
 */
package com.cs.bd.luckydog.core.helper.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved settings of its screens.
 */
public class ConfigHelper {
    private static volatile ConfigHelper sInstance;
    /**
     * Built once with the singleton from the application context, so it never holds an activity.
     */
    private final Preferences preferences;

    private ConfigHelper(Context context) {
        preferences = new Preferences(context.getApplicationContext()
                .getSharedPreferences("lucky_dog_config", Context.MODE_PRIVATE));
    }

    public static ConfigHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new ConfigHelper(context);
                }
            }
        }
        return sInstance;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public static class Preferences {
        private final SharedPreferences prefs;

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /** Whether the raffle's scratch guide was shown once. */
        public boolean isGuideShown() {
            return prefs.getBoolean("raffle_guide_shown", false);
        }

        /**
         * Only ever sets true; nothing here clears the flag, so the guide stays marked as shown
         * for as long as the preferences file lasts.
         */
        public void setGuideShown() {
            prefs.edit().putBoolean("raffle_guide_shown", true).apply();
        }

        /** The end time of the activity whose raffle was finished. */
        public void saveRaffleEnd(int activityId, long endTime) {
            // One key per activity, so activity 7 writes raffle_end_7, and a later save for the
            // same id overwrites the earlier time.
            prefs.edit().putLong("raffle_end_" + activityId, endTime).apply();
        }
    }
}
