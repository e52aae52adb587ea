package com.nordelor.keyboard.input.inputmethod.session;

/**
 * A search still running for the session; ChineseInputHandler syncs its result once ready.
 */
public class PendingAction {
    private boolean ready;
    private boolean cancelled;
    private boolean saved;

    public synchronized boolean isReady() {
        return ready && !cancelled;
    }

    public synchronized void setReady() {
        ready = true;
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    /** Keeps the result for the next session instead of dropping it. */
    public synchronized void save() {
        saved = true;
    }

    public synchronized boolean isSaved() {
        return saved;
    }

    public synchronized void release() {
        cancelled = true;
        ready = false;
    }
}
