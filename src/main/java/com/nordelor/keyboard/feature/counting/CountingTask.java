package com.nordelor.keyboard.feature.counting;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The clock of the money tab's timed coin task. {@link #load()} takes the current time on a
 * background thread and hands this task to the listener on the main thread; from then on
 * {@link #getTime()} runs on from that time, so a day change while the tab sits in the background
 * shows in it.
 */
public class CountingTask {

    public interface Listener {
        void onLoaded(CountingTask task);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private volatile boolean ready;
    private volatile long loadTime;
    private volatile long loadElapsed;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Thread(() -> {
            loadTime = System.currentTimeMillis();
            loadElapsed = SystemClock.elapsedRealtime();
            ready = true;
            handler.post(() -> {
                if (listener != null) {
                    listener.onLoaded(this);
                }
            });
        }, "counting-task").start();
    }

    public boolean isReady() {
        return ready;
    }

    /** The current time in milliseconds, as counted on from the load. */
    public long getTime() {
        return loadTime + SystemClock.elapsedRealtime() - loadElapsed;
    }
}
