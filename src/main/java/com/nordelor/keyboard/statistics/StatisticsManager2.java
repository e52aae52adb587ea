/*
 * Forwards the fields of any call unchanged to StatisticsReporter.upload while enabled; every
 * public method here makes that same call under a different name. One instance is created lazily
 * and shared.
 */
package com.nordelor.keyboard.statistics;

/**
 * Keyboard and panel operations: each call's fields become one "||" line handed to the
 * statistics SDK (through StatisticsReporter), until the keyboard's release switches it off.
 */
public class StatisticsManager2 {
    private static StatisticsManager2 instance;

    /**
     * Synchronized on the class, so two first callers cannot create two instances.
     */
    public static synchronized StatisticsManager2 getInstance() {
        if (instance == null) {
            instance = new StatisticsManager2();
        }
        return instance;
    }

    /**
     * Volatile, so switching it off on one thread is seen by callers on any other.
     */
    private volatile boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void upload(Object... fields) {
        // While disabled, fields are dropped, not queued, and are not sent after it is switched
        // back on.
        if (enabled) {
            StatisticsReporter.upload(fields);
        }
    }

    public void record(Object... fields) {
        upload(fields);
    }

    public void recordEvent(Object... fields) {
        upload(fields);
    }

    public void uploadEvent(Object... fields) {
        upload(fields);
    }

    public void uploadStatistic(Object... fields) {
        upload(fields);
    }

    public void logEvent(Object... fields) {
        upload(fields);
    }

    public void sendEvent(Object... fields) {
        upload(fields);
    }

    public void send(Object... fields) {
        upload(fields);
    }

    public void sendStat(Object... fields) {
        upload(fields);
    }

    public void sendKeyLayoutStat(Object... fields) {
        upload(fields);
    }

    public void trackEvent(Object... fields) {
        upload(fields);
    }

    public void trackSimpleEvent(Object... fields) {
        upload(fields);
    }

    public void track(Object... fields) {
        upload(fields);
    }

    public void trackWithValue(Object... fields) {
        upload(fields);
    }

    public void reportOperation(Object... fields) {
        upload(fields);
    }

    public void reportEvent(Object... fields) {
        upload(fields);
    }
}
