package com.nordelor.keyboard.keyboard.internal;

import com.nordelor.keyboard.ui.PointerTracker;

/**
 * The timer of a key held down: it repeats the key (delete, arrows) until the key is released.
 */
public interface GestureListener {
    void startKeyRepeat(PointerTracker tracker, int repeatCount, int delay);

    void cancelKeyRepeat(PointerTracker tracker);
}
