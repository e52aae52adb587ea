package com.nordelor.keyboard.store.aging.model;

import com.nordelor.keyboard.store.aging.model.callback.AgingResultCallback;

import io.reactivex.disposables.Disposable;

/**
 * A request with one callback. execute() marks it loading, tells onStart and hands over to
 * onComplete, where the subclass does its work; it ends in onResult or onError. Disposing drops the
 * callback, so a presenter that is gone hears nothing.
 */
public abstract class BaseRequest<T> implements Disposable {

    private AgingResultCallback<T> callback;
    private volatile boolean loading;
    private volatile boolean disposed;

    public void setCallback(AgingResultCallback<T> callback) {
        this.callback = callback;
    }

    public void execute() {
        if (disposed || loading) {
            return;
        }
        setLoading(true);
        if (callback != null) {
            callback.onStart();
        }
        onComplete(true);
    }

    /** Called by execute(); subclasses start their work here. */
    protected void onComplete(boolean notify) {
    }

    /** Back to a state in which the request can deliver a new result. */
    protected void resetState() {
        disposed = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected void onResult(T data) {
        setLoading(false);
        if (!disposed && callback != null) {
            callback.onSuccess(data);
        }
    }

    protected void onError(Throwable e) {
        setLoading(false);
        if (!disposed && callback != null) {
            callback.onFailure(e);
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        callback = null;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
