/*
 * Pairs a TTNativeExpressAd with a fixed preloaded flag, which defaults to false.
 * TouTiaoInterstitialSource reads this flag to decide whether it acts as a banner or as an
 * interstitial.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class TTNativeExpressWrapper {

    private final TTNativeExpressAd ad;
    private boolean preloaded;

    public TTNativeExpressWrapper(TTNativeExpressAd ad) {
        this(ad, false);
    }

    public TTNativeExpressWrapper(TTNativeExpressAd ad, boolean preloaded) {
        this.ad = ad;
        this.preloaded = preloaded;
    }

    public TTNativeExpressAd getTTAd() {
        return ad;
    }

    public boolean isPreloaded() {
        return preloaded;
    }
}
