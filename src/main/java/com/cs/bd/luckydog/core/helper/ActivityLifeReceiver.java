/*
 * Creates an activity-lifecycle tracker for the process and hooks it into the application, so the
 * application calls it back on every activity change.
 */
package com.cs.bd.luckydog.core.helper;

import android.app.Application;

import com.cs.bd.luckydog.core.util.ActivityLifeHelper;

/**
 * Registers the activity tracking of a process.
 */
public final class ActivityLifeReceiver {
    private ActivityLifeReceiver() {
    }

    public static ActivityLifeHelper register(Application application, boolean host) {
        ActivityLifeHelper helper = new ActivityLifeHelper(host);
        application.registerActivityLifecycleCallbacks(helper);
        return helper;
    }
}
