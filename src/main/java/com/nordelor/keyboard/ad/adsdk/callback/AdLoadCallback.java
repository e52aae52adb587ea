package com.nordelor.keyboard.ad.adsdk.callback;

import com.nordelor.keyboard.ad.adsdk.AdModule;

/**
 * Told by AdManager.initModule whether the module of a position was made now or was there already.
 */
public interface AdLoadCallback {
    void onCreated(AdModule module);

    default void onUpdated(AdModule module) {
    }
}
