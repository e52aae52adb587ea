/*
 * Observes a Lifecycle and, on ON_DESTROY, disposes the wrapped subscription unless it is null or
 * already disposed, then unregisters itself.
 */
package com.sylario.coolkeyboard.base.rx;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import io.reactivex.disposables.Disposable;

/**
 * Disposes a subscription when the observed lifecycle's owner is destroyed.
 */
public class LifecycleDisposable implements GenericLifecycleObserver {

    private final Disposable mDisposable;

    public LifecycleDisposable(Disposable disposable) {
        mDisposable = disposable;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            // Removal happens even when the subscription is null, so the lifecycle holds no
            // reference to this observer after destruction.
            source.getLifecycle().removeObserver(this);
        }
    }
}
