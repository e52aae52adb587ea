package com.cs.bd.luckydog.core.activity.base;

import com.cs.bd.luckydog.core.http.ActionRequest;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.activity.ActivityCell;
import flow.frame.async.HandlerUtil;
import flow.frame.util.ToastUtil;
import flow.frame.util.callback.Callback;
import flow.frame.util.callback.Func;
import flow.frame.util.callback.ResultCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A part of a screen that runs the screen's requests: in the background, the result handed to a
 * callback on the main thread while the screen is alive.
 */
public class DataFun extends ActivityCell implements Fun {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Failures show a toast. */
    public <T> void request(ActionRequest<T> request, Callback<T> callback) {
        run(request, callback, null, true);
    }

    /** Failures are only logged. */
    public <T> void requestQuietly(ActionRequest<T> request, Callback<T> callback) {
        run(request, callback, null, false);
    }

    /** Failures go to the handler first; where it answers null, a toast is shown. */
    public <T> void requestWithErrorHandler(ActionRequest<T> request, Callback<T> callback,
            Func<Throwable, Boolean> handler) {
        run(request, callback, handler, true);
    }

    /** Failures go to the handler first; where it answers null, a toast is shown. */
    public <T> void execute(ActionRequest<T> request, Callback<T> callback,
            final ResultCallback<Throwable, Boolean> handler) {
        run(request, callback, new Func<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable t) {
                return handler != null ? handler.onCall(t) : null;
            }
        }, true);
    }

    private <T> void run(final ActionRequest<T> request, final Callback<T> callback,
            final Func<Throwable, Boolean> handler, final boolean toast) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = request.execute();
                } catch (Throwable t) {
                    error = t;
                }
                final T r = result;
                final Throwable e = error;
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (e == null) {
                            if (callback != null) {
                                callback.onCall(r);
                            }
                            return;
                        }
                        SdkLogger.debugThrowable("DataFun", "request failed: ", e);
                        Boolean handled = handler != null ? handler.apply(e) : null;
                        if (handled == null && toast) {
                            ToastUtil.show(getContext(), String.valueOf(e.getMessage()));
                        }
                    }
                });
            }
        });
    }
}
