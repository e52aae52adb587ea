// Stand-in for the maker's commerce library (com.cs.bd.commerce, not served by any registry): runs work on the main thread or a background pool.
package com.cs.bd.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomThreadExecutorProxy {
    private static final CustomThreadExecutorProxy INSTANCE = new CustomThreadExecutorProxy();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static CustomThreadExecutorProxy getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable runnable) {
        main.post(runnable);
    }

    public void runOnMainThread(Runnable runnable, long delay) {
        main.postDelayed(runnable, delay);
    }

    public void cancel(Runnable runnable) {
        main.removeCallbacks(runnable);
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
