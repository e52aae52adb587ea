/*
 * Keeps one KeyboardFrame in a static field, so every holder shares it; it counts as ready when
 * set and reporting ready.
 */
package com.nordelor.keyboard.keyboard.internal;

import com.nordelor.keyboard.ui.frame.KeyboardFrame;

public final class FrameHolder {
    private static KeyboardFrame frame;

    public boolean isFrameReady() {
        return frame != null && frame.isReady();
    }

    public void setFrame(KeyboardFrame kf) {
        frame = kf;
    }
}
