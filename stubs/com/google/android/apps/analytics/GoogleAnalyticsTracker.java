<<<<<<< HEAD
// Stand-in for the old Google Analytics for Android SDK (libGoogleAnalytics.jar, no registry serves it): keeps the session and the page views it is given in memory.
=======
// Stands in for com.google.android.apps.analytics.GoogleAnalyticsTracker (the old libGoogleAnalytics.jar),
// which no registry serves: a plain stand-in that keeps the page views it is given in memory.
>>>>>>> base-b
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
<<<<<<< HEAD
import java.util.List;

=======
import java.util.Collections;
import java.util.List;

/** Keeps the session's account and the tracked page views. */
>>>>>>> base-b
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

<<<<<<< HEAD
    private String accountId;
    private int dispatchPeriod;
    private final List<String> pageViews = new ArrayList<>();
=======
    private String mAccountId;
    private int mDispatchPeriod;
    private final List<String> mPageViews = new ArrayList<>();
>>>>>>> base-b

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
<<<<<<< HEAD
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
=======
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
>>>>>>> base-b
    }
}
