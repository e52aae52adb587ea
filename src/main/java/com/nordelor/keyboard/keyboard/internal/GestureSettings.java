package com.nordelor.keyboard.keyboard.internal;

/**
 * How the keyboard view wants touches treated: key drawing, popups, proximity correction, the
 * long-press timeout and the gesture trail.
 */
public interface GestureSettings {
    boolean shouldDrawKeys();

    boolean isPopupEnabled();

    boolean isFullRedraw();

    boolean isProximityCorrectionEnabled();

    int getLongPressTimeout();

    boolean isKeyEnabled(int keyCode);

    boolean isDrawingTrail();

    /** A fling over the space bar switches the language. */
    default boolean isFlingEnabled() {
        return true;
    }

    /** Swipes switch the language backwards (right to left layouts). */
    default boolean isInverted() {
        return false;
    }
}
