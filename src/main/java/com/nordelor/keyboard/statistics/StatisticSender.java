package com.nordelor.keyboard.statistics;

import com.sylario.coolkeyboard.base.app.BaseApplication;

/**
 * Sends statistics events: each event's fields become one "||" line handed to the statistics
 * SDK.
 */
public class StatisticSender {
    private static StatisticSender instance;

    public static synchronized StatisticSender getInstance() {
        if (instance == null) {
            instance = new StatisticSender();
        }
        return instance;
    }

    /** Whether events of the statistic id can be sent: the SDK is there once the application runs. */
    public boolean isEnabled(int id) {
        return BaseApplication.getAppContext() != null;
    }

    public void send(StatisticsEvent event) {
        StatisticsReporter.upload(event.getOperation(), event.getContent(), event.getPosition(),
                event.getType(), event.getLanguage());
    }
}
