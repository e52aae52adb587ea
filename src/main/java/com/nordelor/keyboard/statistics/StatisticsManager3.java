package com.nordelor.keyboard.statistics;

import android.content.Context;

import com.nordelor.keyboard.statistic.AfTracker;

/**
 * The main process's statistics once the application has started: the basic info and the AppsFlyer
 * install tracking (AfTracker, once a day has passed). The current settings (InitStatistic) go
 * once the keyboard has loaded its languages (KeyboardManager.onInputStart).
 */
public class StatisticsManager3 {
    private static StatisticsManager3 instance;
    private final Context context;

    private StatisticsManager3(Context context) {
        this.context = context;
    }

    public static synchronized StatisticsManager3 getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager3(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        StatisticsUploader.flush();
        AfTracker.INSTANCE.trackInstallOnce();
    }
}
