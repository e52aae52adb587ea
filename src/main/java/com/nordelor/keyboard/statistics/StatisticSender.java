package com.nordelor.keyboard.statistics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends statistics events; they are kept in memory. Statistics ids can be switched off.
 */
public class StatisticSender {
    private static StatisticSender instance;
    private final List<StatisticsEvent> sent = new ArrayList<>();
    private final Set<Integer> disabled = new HashSet<>();

    public static synchronized StatisticSender getInstance() {
        if (instance == null) {
            instance = new StatisticSender();
        }
        return instance;
    }

    public synchronized boolean isEnabled(int id) {
        return !disabled.contains(id);
    }

    public synchronized void setEnabled(int id, boolean enabled) {
        if (enabled) {
            disabled.remove(id);
        } else {
            disabled.add(id);
        }
    }

    public synchronized void send(StatisticsEvent event) {
        sent.add(event);
    }

    public synchronized List<StatisticsEvent> getSent() {
        return new ArrayList<>(sent);
    }
}
