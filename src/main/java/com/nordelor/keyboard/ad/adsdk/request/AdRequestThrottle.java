package com.nordelor.keyboard.ad.adsdk.request;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

/**
 * The outer layer of a request chain: after a request went through, the next one waits the
 * configuration's interval time (none when it is not above 0), shown or not.
 */
public class AdRequestThrottle extends AdRequestDecorator {

    private long lastRequestTime;
    private String errorMessage;

    public AdRequestThrottle(AdRequestListener inner, AdConfiguration config) {
        super(inner, config);
    }

    @Override
    public boolean isAvailable() {
        long now = System.currentTimeMillis();
        if (config.getIntervalTime() > 0 && lastRequestTime > 0 && now - lastRequestTime < config.getIntervalTime()) {
            errorMessage = tag + ": requested " + (now - lastRequestTime) + " ms ago";
            return false;
        }
        errorMessage = null;
        if (!inner.isAvailable()) {
            return false;
        }
        lastRequestTime = now;
        return true;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage != null ? errorMessage : inner.getErrorMessage();
    }

    @Override
    public void onShown() {
        inner.onShown();
    }
}
