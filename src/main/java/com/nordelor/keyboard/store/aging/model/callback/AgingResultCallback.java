package com.nordelor.keyboard.store.aging.model.callback;

/**
 * What an aging request reports: onStart when it is sent, then onSuccess with the result or
 * onFailure with the error.
 */
public abstract class AgingResultCallback<T> {
    public void onStart() {
    }

    public abstract void onSuccess(T data);

    public void onFailure(Throwable e) {
    }
}
