/*
 * AdSource for an AdMob NativeAppInstallAd, with type 36. The getter casts adObject and returns
 * null when it is unset. destroy sets the flag, then destroys the ad. Type 36 is not in
 * notifyClicked's list, so clicks are not forwarded.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdMobInstallSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getInstallAd();
    }

    public AdMobInstallSource() {
        type = 36;
    }

    public NativeAppInstallAd getInstallAd() {
        if (adObject == null) {
            return null;
        } else {
            return (NativeAppInstallAd) adObject;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        NativeAppInstallAd installAd = getInstallAd();
        if (installAd == null) {
            return;
        }
        installAd.destroy();
    }

}
