// Stands in for com.google.android.apps.analytics.GoogleAnalyticsTracker (the old libGoogleAnalytics.jar),
// which no registry serves: a plain stand-in that keeps the page views it is given in memory.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the session's account and the tracked page views. */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String mAccountId;
    private int mDispatchPeriod;
    private final List<String> mPageViews = new ArrayList<>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        mAccountId = accountId;
        mDispatchPeriod = dispatchPeriod;
    }

    public synchronized void trackPageView(String page) {
        mPageViews.add(page);
    }

    /** Ends the session: the account is forgotten, the kept page views stay. */
    public synchronized void stopSession() {
        mAccountId = null;
    }

    public synchronized List<String> getPageViews() {
        return Collections.unmodifiableList(new ArrayList<>(mPageViews));
    }
}
