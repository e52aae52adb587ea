package com.nordelor.keyboard.ad.adsdk.result;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * A ByteDance full-screen video (type 104), shown over an activity; the ad SDK reports its
 * shown, clicked and closed events. A shown ad is used up.
 */
public class ActivityAd extends AdSource {

    public TTFullScreenVideoAd getVideoAd() {
        return (TTFullScreenVideoAd) adObject;
    }

    public boolean show(Activity activity) {
        TTFullScreenVideoAd ad = getVideoAd();
        if (ad == null || activity == null || isDestroyed()) {
            return false;
        }
        ad.showFullScreenVideoAd(activity);
        setDestroyed(true);
        return true;
    }
}
