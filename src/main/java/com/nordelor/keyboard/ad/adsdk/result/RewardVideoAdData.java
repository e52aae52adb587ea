package com.nordelor.keyboard.ad.adsdk.result;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * A ByteDance reward video (type 102); the ad SDK reports its shown, clicked and closed events.
 * show keeps the reward type the caller passes; the managers put it into the NetProfitEvent
 * they post when the video is closed.
 */
public class RewardVideoAdData extends AdSource {

    private int netProfit;

    public TTRewardVideoAd getRewardVideoAd() {
        return (TTRewardVideoAd) adObject;
    }

    /** The reward type given to show. */
    public int getNetProfit() {
        return netProfit;
    }

    public boolean show(Activity activity, int type) {
        TTRewardVideoAd ad = getRewardVideoAd();
        if (ad == null || activity == null || isDestroyed()) {
            return false;
        }
        netProfit = type;
        ad.showRewardVideoAd(activity);
        setDestroyed(true);
        return true;
    }
}
