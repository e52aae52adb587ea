/*
 * AdSource for an AdMob InterstitialAd, with type 35, which isInterstitial checks and notifyShown
 * skips. destroy marks the source destroyed and detaches the ad listener instead of destroying the
 * ad.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getInterstitial();
    }

    public AdMobInterstitialSource() {
        type = 35;
    }

    public InterstitialAd getInterstitial() {
        if (adObject == null) {
            return null;
        } else {
            return (InterstitialAd) adObject;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        InterstitialAd interstitialAd = getInterstitial();
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.setAdListener(null);
    }

    /**
     * Returns false only when no InterstitialAd is held. Otherwise it calls show() and returns
     * true.
     */
    @Override
    public boolean showIfReady() {
        InterstitialAd interstitialAd = getInterstitial();
        if (interstitialAd == null) {
            return false;
        } else {
            interstitialAd.show();
            return true;
        }
    }

}
