/*
 * Hands out the stored ad object cast to a splash ad; an object of another type makes the cast
 * throw.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * A ByteDance splash ad (type 103).
 */
public class ToutiaoSplashWrapper extends AdSource {

    public TTSplashAd getSplashAd() {
        return (TTSplashAd) adObject;
    }
}
