package com.nordelor.keyboard.ad.adsdk.result;

import com.cs.bd.ad.bean.AdInfoBean;

/**
 * One of the maker's own ads in the form the ad SDK hands out for video slots (ad object of type 81).
 */
public class CsAdWrapper {
    private final AdInfoBean adInfo;

    public CsAdWrapper(AdInfoBean adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfoBean getAdInfo() {
        return adInfo;
    }
}
