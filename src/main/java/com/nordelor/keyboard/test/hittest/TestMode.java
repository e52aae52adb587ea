package com.nordelor.keyboard.test.hittest;

/**
 * On while a hit test runs: the Latin input then composes without debug logging.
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
