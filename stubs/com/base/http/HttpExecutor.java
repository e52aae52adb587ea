// Stands in for com.base.http.HttpExecutor of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http;

import com.base.http.task.HttpTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs HTTP tasks on worker threads. */
public final class HttpExecutor {

    private static final HttpExecutor INSTANCE = new HttpExecutor();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static HttpExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(HttpTask task) {
        mExecutor.execute(task);
    }
}
