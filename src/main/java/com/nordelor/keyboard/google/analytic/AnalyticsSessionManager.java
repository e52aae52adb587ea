/*
 * Wraps the analytics tracker in one shared instance built from the application context, with the
 * tracking id and session interval read from resources. startSession starts a tracker session and
 * then records a page view named after the package, skipping it when AnalyticsPrefs reports one
 * already tracked and setting that flag afterwards. stopSession ends the session. Each public
 * method catches any Throwable and only prints its stack trace, so analytics failures never reach
 * the caller.
 */
package com.nordelor.keyboard.google.analytic;

import android.content.Context;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lezhuan.luckykeyboard.R;

public class AnalyticsSessionManager {
  private static AnalyticsSessionManager instance;
  /**
   * Starts as the application package name; the constructor replaces it with the given context's
   * package name.
   */
  private String packageName = CoolKeyboardApplication.getAppContext().getPackageName();
  private String analyticsId;
  /**
   * Default session interval, kept when the resource lookup fails before reaching it.
   */
  private int interval = 10;
  private GoogleAnalyticsTracker tracker;
  private Context context;

  public AnalyticsSessionManager(Context context) {
    // If a lookup throws, fields set before it keep their new values and later ones keep their
    // defaults, for example a null tracker, which startSession then fetches itself.
    try {
      this.context = context;
      this.analyticsId = this.context.getResources().getString(R.string.google_analytics_id);
      this.packageName = this.context.getPackageName();
      this.interval = this.context.
        getResources().getInteger(R.integer.google_analytics_interval);
      this.tracker = GoogleAnalyticsTracker.getInstance();
      return;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  public static synchronized AnalyticsSessionManager getInstance(Context context) {
    if (instance == null) {
      // Stores the application context so the instance does not hold an activity; later calls
      // ignore their context argument.
      instance = new AnalyticsSessionManager(context.getApplicationContext());
    }
    return instance;
  }

  public void startSession() {
    try {
      if (this.tracker == null) {
        this.tracker = GoogleAnalyticsTracker.getInstance();
      }
      this.tracker.startNewSession(this.analyticsId, this.interval, this.context);
      trackPageView();
      return;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  private void trackPageView() throws Throwable {
    // Skips when there is no tracker or the stored flag says a page view was already sent.
    if ((this.tracker == null) || (AnalyticsPrefs.isPageViewTracked(this.context))) {
      return;
    }
    this.tracker.trackPageView(this.packageName);
    AnalyticsPrefs.setPageViewTracked(this.context, true);
  }

  public void stopSession() {
    try {
      if (this.tracker != null) {
        this.tracker.stopSession();
      }
      return;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
