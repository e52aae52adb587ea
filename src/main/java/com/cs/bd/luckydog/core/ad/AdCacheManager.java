package com.cs.bd.luckydog.core.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads the SDK has loaded ahead for its slot screens. No ad SDK is bundled with this app, so
 * nothing is loaded unless a loader adds an ad.
 */
public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();
    private final List<AdWrapper> loaded = new ArrayList<>();
    private volatile boolean initialized;

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void add(AdWrapper ad) {
        loaded.add(ad);
    }

    public synchronized boolean hasAnyLoaded() {
        return !loaded.isEmpty();
    }

    /** Takes the oldest loaded ad, or null. */
    public synchronized AdWrapper poll() {
        return loaded.isEmpty() ? null : loaded.remove(0);
    }
}
