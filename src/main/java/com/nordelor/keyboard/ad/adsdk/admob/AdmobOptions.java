package com.nordelor.keyboard.ad.adsdk.admob;

import com.google.android.gms.ads.AdRequest;

/**
 * How AdMob ads of a placement are asked for: the AdMob request (play-services-ads).
 */
public class AdmobOptions {

    private final AdRequest.Builder requestBuilder = new AdRequest.Builder();

    public AdRequest.Builder getRequestBuilder() {
        return requestBuilder;
    }

    public AdRequest buildRequest() {
        return requestBuilder.build();
    }
}
