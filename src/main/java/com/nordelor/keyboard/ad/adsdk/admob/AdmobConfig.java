package com.nordelor.keyboard.ad.adsdk.admob;

import com.cs.bd.ad.sdk.AdmobAdConfig;

/**
 * The AdMob settings a placement hands to the ad SDK, with its AdMob request options.
 */
public class AdmobConfig extends AdmobAdConfig {

    private final AdmobOptions options;

    public AdmobConfig(AdmobOptions options) {
        this.options = options;
    }

    public AdmobOptions getOptions() {
        return options;
    }
}
