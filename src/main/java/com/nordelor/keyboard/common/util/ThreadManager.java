package com.nordelor.keyboard.common.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: a shared pool for independent tasks and one handler thread for tasks that
 * must run one after another.
 */
public class ThreadManager {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static Handler sHandler;

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void executeInPool(Runnable runnable) {
        POOL.execute(runnable);
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("thread-manager");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    /** Queues the task on the single background thread, behind the ones posted before it. */
    public static boolean postToHandlerThread(Runnable runnable) {
        return handler().post(runnable);
    }
}
