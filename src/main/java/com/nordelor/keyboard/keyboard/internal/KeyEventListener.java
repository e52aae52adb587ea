package com.nordelor.keyboard.keyboard.internal;

import com.nordelor.keyboard.keyboard.KeyResult;
import com.nordelor.keyboard.ui.frame.Key2;

/**
 * What a keyboard view does for the pointer trackers: shows keys pressed and released, opens the
 * more keys of a long press and draws the gesture trail.
 */
public interface KeyEventListener {
    /** withPreview: the key shows its preview (a finger down on it or sliding onto it). */
    void onKeyPressed(Key2 key, boolean withPreview, boolean lastKeyTime);

    void onKeyReleased(Key2 key, boolean repeatable);

    /** The panel a long press on the key opens; null when it has none. */
    KeyResult onLongPress(Key2 key, GestureCallback tracker);

    void showGestureTrail(GestureCallback tracker, boolean withSliding);

    /** A flick over a key; true when it was taken. */
    boolean onKeyFlick(GestureCallback tracker, Key2 key, int x, int y);

    void onKeyCode(int code);

    void onPointerUp(GestureCallback tracker);

    void onInputCanceled();
}
