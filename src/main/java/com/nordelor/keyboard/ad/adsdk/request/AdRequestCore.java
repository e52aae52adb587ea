package com.nordelor.keyboard.ad.adsdk.request;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

/**
 * The innermost layer of a request chain: the rules of AdRequestWrapper (first interval, shows a
 * day, interval after a show) read from the chain's own configuration, whatever the module's is.
 */
public class AdRequestCore extends AdRequestWrapper {

    private String tag = "AdRequestCore";

    public AdRequestCore(AdRequestConfig requestConfig, AdConfiguration config) {
        super(requestConfig);
        super.applyConfig(config);
    }

    @Override
    public void applyConfig(AdConfiguration config) {
        // keeps the chain's own configuration
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
