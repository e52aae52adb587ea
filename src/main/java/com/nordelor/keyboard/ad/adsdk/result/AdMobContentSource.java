/*
 * AdSource for an AdMob NativeContentAd, with type 37. The getter casts adObject and returns null
 * when it is unset. destroy sets the flag, then destroys the ad. Type 37 is not in notifyClicked's
 * list, so clicks are not forwarded.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.google.android.gms.ads.formats.NativeContentAd;

public class AdMobContentSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getContentAd();
    }

    public AdMobContentSource() {
        type = 37;
    }

    public NativeContentAd getContentAd() {
        if (adObject == null) {
            return null;
        } else {
            return (NativeContentAd) adObject;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        NativeContentAd contentAd = getContentAd();
        if (contentAd == null) {
            return;
        }
        contentAd.destroy();
    }

}
