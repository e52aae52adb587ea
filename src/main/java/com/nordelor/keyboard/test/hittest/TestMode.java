package com.nordelor.keyboard.test.hittest;

/**
 * Set while the developer test runners drive the keyboard, so the input code skips its logging.
 */
public class TestMode {
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
