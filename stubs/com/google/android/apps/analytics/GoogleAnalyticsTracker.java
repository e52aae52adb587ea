// Stand-in for the old Google Analytics for Android SDK (libGoogleAnalytics.jar, no registry serves it): keeps the session and the page views it is given in memory.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String accountId;
    private int dispatchPeriod;
    private final List<String> pageViews = new ArrayList<>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        this.dispatchPeriod = dispatchPeriod;
    }

    public synchronized void trackPageView(String page) {
        if (accountId == null) {
            throw new IllegalStateException("Must call startNewSession first");
        }
        pageViews.add(page);
    }

    public synchronized void stopSession() {
        accountId = null;
    }
}
