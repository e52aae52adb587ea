/*
 * Gives every AdLifeCycle callback an empty body, so a subclass overrides only the events it needs
 * and the rest do nothing; no method keeps state.
 */
package com.nordelor.keyboard.ad.adsdk.listener;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;

/**
 * An AdLifeCycle that ignores every event; users override the ones they need.
 */
public class AdLoadListener implements AdLifeCycle {
    @Override
    public void onAdLoadStart(int type, String key, AdConfiguration config) {
    }

    @Override
    public void onAdLoaded(int type, AdSource ad, boolean fromCache, AdConfiguration config) {
    }

    @Override
    public void onAdLoadFailed(int type, String error, AdConfiguration config) {
    }

    @Override
    public void onAdShown(AdConfiguration config, AdSource ad) {
    }

    @Override
    public void onAdClicked(AdConfiguration config, AdSource ad) {
    }

    @Override
    public void onAdClosed(AdConfiguration config, AdSource ad) {
    }

    /**
     * AdCallbackAdapter does not override this one, so a reset leaves no line in its debug log.
     */
    @Override
    public void onAdReset() {
    }
}
