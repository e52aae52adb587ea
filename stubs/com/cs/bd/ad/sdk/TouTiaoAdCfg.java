// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: how ads of ByteDance (TouTiao) are asked for: the slot and the express forms wanted.
package com.cs.bd.ad.sdk;

import com.bytedance.sdk.openadsdk.AdSlot;

public class TouTiaoAdCfg {
    private final AdSlot adSlot;
    private boolean useBannerAdExpress;
    private boolean useInterstitialAdExpress;

    public TouTiaoAdCfg(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public AdSlot getAdSlot() { return adSlot; }
    public void setUseBannerAdExpress(boolean use) { useBannerAdExpress = use; }
    public boolean isUseBannerAdExpress() { return useBannerAdExpress; }
    public void setUseInterstitialAdExpress(boolean use) { useInterstitialAdExpress = use; }
    public boolean isUseInterstitialAdExpress() { return useInterstitialAdExpress; }
}
