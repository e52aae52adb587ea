package com.nordelor.keyboard.ad.adsdk.callback;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;

/**
 * Events of one ad position, sent by its AdModule: a request starts (type 1), loads or fails, and
 * its ad is shown, clicked or closed, its video played to the end; reset when the module lets its
 * ads go.
 */
public interface AdLifeCycle {
    void onAdLoadStart(int type, String key, AdConfiguration config);

    void onAdLoaded(int type, AdSource ad, boolean fromCache, AdConfiguration config);

    void onAdLoadFailed(int type, String error, AdConfiguration config);

    void onAdShown(AdConfiguration config, AdSource ad);

    void onAdClicked(AdConfiguration config, AdSource ad);

    void onAdClosed(AdConfiguration config, AdSource ad);

    void onAdReset();

    /** The video of the ad (a reward video) played to the end: the reward is earned. */
    default void onAdPlayFinished(AdConfiguration config, AdSource ad) {
    }
}
