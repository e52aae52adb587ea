/*
 * AdSource for a MoPub NativeAd with type 49, which notifyShown skips and notifyClicked ignores.
 * destroy clears the native event listener before destroying the ad.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.mopub.nativeads.NativeAd;

public class MoPubNativeSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getNativeAd();
    }

    public MoPubNativeSource() {
        type = 49;
    }

    public NativeAd getNativeAd() {
        if (adObject == null) {
            return null;
        } else {
            return (NativeAd) adObject;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        NativeAd nativeAd = getNativeAd();
        if (nativeAd == null) {
            return;
        }
        nativeAd.setMoPubNativeEventListener(null);
        nativeAd.destroy();
    }

}
