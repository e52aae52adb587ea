// Stand-in for the maker's flow.frame library (not served by any registry): work run on a background thread, its outcome handed to a callback on the main thread.
package flow.frame.async;

import flow.frame.activity.ActivityProxy;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Task<P, R> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private TaskCallback<R> callback;
    private TaskListener listener;
    private TabController<R> controller;
    private Executor callbackExecutor;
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

    public Task<P, R> builder() {
        return prepare();
    }

    public Task<P, R> bind(ActivityProxy proxy, boolean cancelOnDestroy) {
        return bindTo(proxy, cancelOnDestroy);
    }

    public Task<P, R> bindLifecycle(ActivityProxy proxy, boolean cancelOnDestroy) {
        return bindTo(proxy, cancelOnDestroy);
    }

    /** A second form of outcome: onSuccess or onError. */
    public Task<P, R> callback(TabController<R> controller) {
        this.controller = controller;
        return this;
    }

    /** Where the outcome is delivered; the main thread when none is set. */
    public Task<P, R> callbackOn(Executor executor) {
        this.callbackExecutor = executor;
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
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTaskFinish();
                        }
                        if (cancelled) {
                            return;
                        }
                        if (controller != null) {
                            if (e == null) {
                                controller.onSuccess(r);
                            } else {
                                controller.onError(e);
                            }
                        }
                        if (callback == null) {
                            return;
                        }
                        if (e == null) {
                            callback.onSuccess(r);
                        } else {
                            callback.onFailure(e);
                        }
                        callback.onDone(r);
                    }
                };
                if (callbackExecutor != null) {
                    callbackExecutor.execute(delivery);
                } else {
                    HandlerUtil.getMainHandler().post(delivery);
                }
            }
        });
        return this;
    }
}
