// Stands in for com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy of the maker's commerce library, which no registry serves.
package com.cs.bd.commerce.util.thread;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread: at once when already there, else posted. */
public final class CustomThreadExecutorProxy {

    private static final CustomThreadExecutorProxy INSTANCE = new CustomThreadExecutorProxy();

    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static CustomThreadExecutorProxy getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMain.post(task);
        }
    }
}
