/*
 * Schedules a repeating task on the ThreadManager handler thread. Each run logs the heap in use
 * and the heap limit in kilobytes, then posts itself again a minute later on the same looper.
 */
package com.nordelor.keyboard.common.util;

import android.util.Log;

/**
 * Logs the memory of the process now and then (every minute) from the background thread.
 */
public class MemPrintService {

    private static final String TAG = "MemPrint";
    private static final long INTERVAL = 60 * 1000L;
    private static boolean started;

    public static synchronized void start() {
        // Later calls return here, so only one repeating task is ever scheduled.
        if (started) {
            return;
        }
        started = true;
        ThreadManager.postToHandlerThread(new Runnable() {
            @Override
            public void run() {
                Runtime rt = Runtime.getRuntime();
                Log.d(TAG, "used=" + (rt.totalMemory() - rt.freeMemory()) / 1024 + "KB max=" + rt.maxMemory() / 1024 + "KB");
                android.os.Handler h = new android.os.Handler(android.os.Looper.myLooper());
                h.postDelayed(this, INTERVAL);
            }
        });
    }
}
