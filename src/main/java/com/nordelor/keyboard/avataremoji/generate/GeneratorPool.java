package com.nordelor.keyboard.avataremoji.generate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Worker threads that write the emoji pictures, one pool per tag (a generation and a scene update
 * may run at once). init makes the tag's pool, release ends it; runAll runs work on it and waits.
 */
public class GeneratorPool {
    private static final Map<String, ExecutorService> pools = new HashMap<>();

    public static synchronized void init(int threads, String tag) {
        if (!pools.containsKey(tag)) {
            pools.put(tag, Executors.newFixedThreadPool(Math.max(1, threads)));
        }
    }

    public static synchronized void release(String tag) {
        ExecutorService pool = pools.remove(tag);
        if (pool != null) {
            pool.shutdown();
        }
    }

    /** Runs the tasks on the tag's pool (on this thread when it has none) and waits for them all. */
    public static boolean runAll(String tag, List<Callable<Boolean>> tasks) {
        ExecutorService pool;
        synchronized (GeneratorPool.class) {
            pool = pools.get(tag);
        }
        boolean ok = true;
        try {
            if (pool == null) {
                for (Callable<Boolean> task : tasks) {
                    ok &= Boolean.TRUE.equals(task.call());
                }
                return ok;
            }
            List<Future<Boolean>> futures = new ArrayList<>();
            for (Callable<Boolean> task : tasks) {
                futures.add(pool.submit(task));
            }
            for (Future<Boolean> future : futures) {
                ok &= Boolean.TRUE.equals(future.get());
            }
        } catch (Exception e) {
            return false;
        }
        return ok;
    }
}
