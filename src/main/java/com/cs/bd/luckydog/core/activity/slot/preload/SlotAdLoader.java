package com.cs.bd.luckydog.core.activity.slot.preload;

import com.cs.bd.luckydog.core.ad.AdCacheManager;
import com.cs.bd.luckydog.core.ad.AdWrapper;
import com.cs.bd.luckydog.core.util.SdkLogger;

/**
 * The ad of the slot screen: taken from the ads loaded ahead (AdCacheManager).
 */
public class SlotAdLoader {
    private static final SlotAdLoader INSTANCE = new SlotAdLoader();
    private AdWrapper loaded;

    public static SlotAdLoader getInstance() {
        return INSTANCE;
    }

    /** Takes a loaded ad from the cache, if there is one. */
    public synchronized void load() {
        if (loaded == null) {
            loaded = AdCacheManager.getInstance().poll();
        }
        SdkLogger.debug("SlotAdLoader", "load: ", loaded != null ? loaded.getAdId() : "no ad cached");
    }

    /** The loaded ad, taken (each ad is shown once); null when there is none. */
    public synchronized AdWrapper getLoadedAd() {
        load();
        AdWrapper ad = loaded;
        loaded = null;
        return ad;
    }

    public synchronized void reset() {
        if (loaded != null) {
            loaded.destroy();
            loaded = null;
        }
    }

    public void release() {
        reset();
    }
}
