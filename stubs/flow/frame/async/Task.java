// Stand-in for the maker's flow.frame library (not served by any registry): work run on a background thread, its outcome handed to a callback on the main thread.
package flow.frame.async;

import flow.frame.activity.ActivityProxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Task<P, R> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private TaskCallback<R> callback;
    private TaskListener listener;
    private ActivityProxy proxy;
    private volatile boolean cancelled;

    /** The work itself, on a background thread. */
    public abstract R execute(P params) throws Exception;

    public Task<P, R> prepare() {
        cancelled = false;
        return this;
    }

    /** Ties the task to a screen: with cancelOnDestroy, no outcome is delivered once it is gone. */
    public Task<P, R> bindTo(ActivityProxy proxy, boolean cancelOnDestroy) {
        this.proxy = proxy;
        if (cancelOnDestroy && proxy != null) {
            proxy.addOnDestroyListener(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
        }
        return this;
    }

    public Task<P, R> setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    public Task<P, R> setCallback(TaskCallback<R> callback) {
        this.callback = callback;
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    @SafeVarargs
    public final Task<P, R> execute(final P... params) {
        if (listener != null) {
            listener.onTaskStart();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                Throwable error = null;
                try {
                    result = execute(params != null && params.length > 0 ? params[0] : null);
                } catch (Throwable t) {
                    error = t;
                }
                final R r = result;
                final Throwable e = error;
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTaskFinish();
                        }
                        if (cancelled || callback == null) {
                            return;
                        }
                        if (e == null) {
                            callback.onSuccess(r);
                        } else {
                            callback.onFailure(e);
                        }
                        callback.onDone(r);
                    }
                });
            }
        });
        return this;
    }
}
