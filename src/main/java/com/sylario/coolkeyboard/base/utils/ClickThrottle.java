package com.sylario.coolkeyboard.base.utils;

import android.os.SystemClock;

/**
 * Tells a second click within the interval from the first.
 */
public class ClickThrottle {

    private static final long INTERVAL = 500L;
    private static long sLastClick;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClick != 0 && now - sLastClick < INTERVAL;
        if (!fast) {
            sLastClick = now;
        }
        return fast;
    }
}
