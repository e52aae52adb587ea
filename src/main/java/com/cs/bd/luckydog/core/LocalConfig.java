package com.cs.bd.luckydog.core;

/**
 * Local overrides of the server's config, for development: null means "use the server's".
 */
public final class LocalConfig {
    /** Slot strategy forced for every scene. */
    public static Integer KEY_SLOT_STRATEGY = null;

    private LocalConfig() {
    }
}
