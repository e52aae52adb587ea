/*
 * AdSource for an AdMob banner AdView, with type 34, so isBanner is true. destroy marks the source
 * destroyed first, then destroys the view if one is held.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.google.android.gms.ads.AdView;

public class AdMobBannerSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getAdView();
    }

    public AdMobBannerSource() {
        type = 34;
    }

    public AdView getAdView() {
        if (adObject == null) {
            return null;
        } else {
            return (AdView) adObject;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        AdView bannerAd = getAdView();
        if (bannerAd == null) {
            return;
        }
        bannerAd.destroy();
    }

}
