// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: one loaded ad object of an ad network with the id it was requested under.
package com.cs.bd.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final String appKey;
    private final Object adObject;

    public SdkAdSourceAdWrapper(String appKey, Object adObject) {
        this.appKey = appKey;
        this.adObject = adObject;
    }

    public String getAppKey() { return appKey; }
    public Object getAdObject() { return adObject; }
}
