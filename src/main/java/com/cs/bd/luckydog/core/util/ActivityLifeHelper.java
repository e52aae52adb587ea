/*
 * Once registered as an Application's lifecycle callbacks, counts the activities between
 * onActivityStarted and onActivityStopped. The process is reported as foreground while that count
 * is above zero. The host flag is fixed at construction and is only read back.
 */
package com.cs.bd.luckydog.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of a process, to tell whether it is in the foreground.
 */
public class ActivityLifeHelper implements Application.ActivityLifecycleCallbacks {
    private final boolean host;
    /**
     * The count is floored at zero, so a stop without a matching start cannot make it negative.
     * This happens, for example, when registration came after an activity had already started.
     */
    private int started;

    public ActivityLifeHelper(boolean host) {
        this.host = host;
    }

    /** Whether this is the host's (main) process. */
    public boolean isHost() {
        return host;
    }

    public boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
