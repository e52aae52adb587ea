/*
 * A single shared instance wraps one handler on the main looper, so tasks posted through it run on
 * the main thread in the order posted, and each boolean result is the handler's own.
 */
package com.nordelor.keyboard.common.util;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main thread. */
public class MainThreadExecutor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }
}
