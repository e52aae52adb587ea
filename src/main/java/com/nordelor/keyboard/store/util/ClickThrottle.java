package com.nordelor.keyboard.store.util;

import android.os.SystemClock;

/**
 * Tells a click that comes within this throttle's interval (500 ms unless given) of the last one
 * it let through.
 */
public class ClickThrottle {

    private final long interval;
    private long lastClickTime;

    public ClickThrottle() {
        this(500L);
    }

    public ClickThrottle(long interval) {
        this.interval = interval;
    }

    public boolean isFastClick() {
        return isFastClick(interval);
    }

    /**
     * The same check with another interval for this click.
     */
    public boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
