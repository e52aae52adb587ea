/*
 * AdSource for a GDT UnifiedInterstitialAD, shown through show2 with an Activity, while
 * showIfReady stays false. show2 returns false when the ad or the activity is null. destroy marks
 * the source destroyed, then destroys the ad.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public class GdtInterstitialSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getInterstitialAd();
    }

    public UnifiedInterstitialAD getInterstitialAd(){
        return (UnifiedInterstitialAD)super.getAdObject();
    }


    public boolean show2(Activity activity) {
        if (getInterstitialAd() != null && activity != null) {
            getInterstitialAd().show(activity);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        UnifiedInterstitialAD ad = getInterstitialAd();
        if (ad != null){
            ad.destroy();
        }
    }
}
