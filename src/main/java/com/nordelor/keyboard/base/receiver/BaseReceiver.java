/*
 * Registers itself at construction with the filter that a subclass builds, and forwards each
 * broadcast with a non-null intent to the callback given to the constructor. The registered flag,
 * guarded by the object's lock, makes repeated register or unregister calls do nothing, so a
 * receiver can be removed and added back.
 */
package com.nordelor.keyboard.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A receiver that registers itself for a filter and hands each broadcast to its callback.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /** The callback under the name that the receivers' users give it. */
    public interface ReceiverCallback extends com.nordelor.keyboard.base.receiver.callback.ReceiverCallback {
    }

    protected final Context context;
    private final com.nordelor.keyboard.base.receiver.callback.ReceiverCallback callback;
    private boolean registered;

    /**
     * The application context is kept when the given one has one; createFilter runs from here
     * through register, before a subclass's own fields are assigned.
     */
    protected BaseReceiver(Context context, com.nordelor.keyboard.base.receiver.callback.ReceiverCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
        register();
    }

    protected abstract IntentFilter createFilter();

    public synchronized void register() {
        if (!registered) {
            context.registerReceiver(this, createFilter());
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context passed on is the one the system delivers, not the stored one.
        if (callback != null && intent != null) {
            callback.onReceive(context, intent);
        }
    }
}
