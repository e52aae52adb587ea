package com.nordelor.keyboard.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the operations recorded, in memory, while enabled.
 */
public class StatisticsManager2 {
    private static StatisticsManager2 instance;
    private final Map<String, Integer> counts = new HashMap<>();
    private boolean enabled = true;

    public static synchronized StatisticsManager2 getInstance() {
        if (instance == null) {
            instance = new StatisticsManager2();
        }
        return instance;
    }

    /** Off: operations are no longer counted. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void record(String operation) {
        if (!enabled) {
            return;
        }
        Integer n = counts.get(operation);
        counts.put(operation, n == null ? 1 : n + 1);
    }

    public synchronized int getCount(String operation) {
        Integer n = counts.get(operation);
        return n == null ? 0 : n;
    }
}
