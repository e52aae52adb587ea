package com.nordelor.keyboard.preferences.dialog;

/**
 * A window that reports when it is attached to and detached from the screen.
 */
public interface WindowAttachListener {

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
