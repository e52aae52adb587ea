/*
 * Each factory returns a new TranslateAnimation built by slide, so no animation object is shared
 * between views. Offsets are fractions of the animated view's own size, where 1 is one full width
 * or height. An "out" slide ends one size away from its place, and an "in" slide starts one size
 * away and ends at 0.
 */
package com.nordelor.keyboard.ui.frame;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slides of the keyboard views when one keyboard replaces another: up and down for the
 * keyboard itself, left and right for its pages.
 */
public final class TransitionAnimations {
    /**
     * In milliseconds, as setDuration takes it; every slide uses it.
     */
    static final long DURATION = 200;

    private TransitionAnimations() {
    }

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation createKeyboardUpOut() {
        // Ends one full height above its place: for a 300-pixel-high view, toY -1 means 300 pixels
        // up.
        return slide(0f, 0f, 0f, -1f);
    }

    public static Animation createKeyboardUpIn() {
        return slide(0f, 0f, 1f, 0f);
    }

    public static Animation createKeyboardDownOut() {
        return slide(0f, 0f, 0f, 1f);
    }

    public static Animation createKeyboardDownIn() {
        return slide(0f, 0f, -1f, 0f);
    }

    public static Animation createPushLeftOut() {
        return slide(0f, -1f, 0f, 0f);
    }

    public static Animation createPushLeftIn() {
        return slide(1f, 0f, 0f, 0f);
    }

    public static Animation createPushRightOut() {
        return slide(0f, 1f, 0f, 0f);
    }

    public static Animation createPushRightIn() {
        return slide(-1f, 0f, 0f, 0f);
    }
}
