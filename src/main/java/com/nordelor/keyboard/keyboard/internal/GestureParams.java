package com.nordelor.keyboard.keyboard.internal;

/**
 * The thresholds of the space-bar swipe: a fling faster than swipeThreshold pixels a second.
 */
public class GestureParams {
    public final float swipeThreshold;

    public GestureParams(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }
}
