// Stand-in for BlockCanary (com.github.moduth:blockcanary-android), which no registry serves: times each main-looper message and logs the slow ones.
package com.github.moduth.blockcanary;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

/**
 * Times each main-looper message and only logs a warning for slow ones; the library also samples
 * stacks and CPU and shows notifications.
 */
public class BlockCanary {
    private static BlockCanary instance;
    private final BlockCanaryContext context;
    private long start;

    private BlockCanary(BlockCanaryContext context) {
        this.context = context;
    }

    public static synchronized BlockCanary install(Context appContext, BlockCanaryContext context) {
        if (instance == null) {
            instance = new BlockCanary(context);
        }
        return instance;
    }

    public void start() {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                if (x.startsWith(">>>>>")) {
                    start = SystemClock.uptimeMillis();
                } else if (x.startsWith("<<<<<")) {
                    long took = SystemClock.uptimeMillis() - start;
                    if (took > context.provideBlockThreshold()) {
                        Log.w("BlockCanary", "main thread blocked " + took + " ms: " + x);
                    }
                }
            }
        });
    }

    public void stop() {
        Looper.getMainLooper().setMessageLogging(null);
    }
}
