/*
 * Reads and writes one boolean in a private SharedPreferences file that records whether the
 * one-time analytics page view was sent; it reads false until set.
 */
package com.nordelor.keyboard.google.analytic;

import android.content.Context;

/**
 * Keeps whether the one-off analytics page view has been sent.
 */
class AnalyticsPrefs {

    private static final String PREFS_NAME = "google_analytics";
    private static final String KEY_PAGE_VIEW_TRACKED = "page_view_tracked";

    static boolean isPageViewTracked(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PAGE_VIEW_TRACKED, false);
    }

    static void setPageViewTracked(Context context, boolean tracked) {
        // apply() writes to disk in the background, while the new value is visible to readers at
        // once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PAGE_VIEW_TRACKED, tracked).apply();
    }
}
