/*
 * AdSource with type 38 whose ad object is an AdSourcePlaceholder. Type 38 makes isVideoType true
 * and lets clicks be forwarded.
 */
package com.nordelor.keyboard.ad.adsdk.result;

public class CustomAdSource extends AdSource {

    public CustomAdSource() {
        type = 38;
    }

    @Override
    public Object getAdObject() {
        return getOuterAd();
    }

    public AdSourcePlaceholder getOuterAd() {
        if (adObject == null) {
            return null;
        }
        return (AdSourcePlaceholder) adObject;
    }

}
