package com.nordelor.keyboard.statistics;

import android.content.Context;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;
import com.nordelor.keyboard.statistic.AfTracker;
import com.nordelor.keyboard.statistic.InitStatistic;

/**
 * The main process's statistics once the application has started: the basic info, the current
 * settings (InitStatistic) and the AppsFlyer install tracking (AfTracker, once a day has passed).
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
        // The settings report names the current language: the keyboards are loaded first.
        KeyboardStateManager.getInstance(context).initialize();
        InitStatistic.sendAll();
        AfTracker.INSTANCE.trackInstallOnce();
    }
}
