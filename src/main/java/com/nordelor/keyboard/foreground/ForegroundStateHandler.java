package com.nordelor.keyboard.foreground;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state that the persistent notification shows: whether a RAM clean is on offer (the
 * highlighted clean button).
 */
public class ForegroundStateHandler {

    public static final AtomicBoolean ramClearState = new AtomicBoolean(false);

    /**
     * Takes the offer state from the RAM-clean experiment; true when it changed.
     */
    boolean updateRamClearState(boolean available) {
        return ramClearState.getAndSet(available) != available;
    }

    public void release() {
        ramClearState.set(false);
    }
}
