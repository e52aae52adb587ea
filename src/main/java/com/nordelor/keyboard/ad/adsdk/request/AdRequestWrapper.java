package com.nordelor.keyboard.ad.adsdk.request;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

/**
 * The usual requestor: a request goes out only after the first interval, while the position was
 * shown fewer than frequency times today and no sooner than intervalTime after its last show
 * (-1: no such rule). The A/B switch is the callers' check (AdSwitch).
 */
public class AdRequestWrapper implements AdRequestListener {

    private final AdRequestConfig requestConfig;
    private AdConfiguration config;
    private String errorMessage;

    public AdRequestWrapper(AdRequestConfig requestConfig) {
        this.requestConfig = requestConfig != null ? requestConfig : new AdRequestConfig();
    }

    @Override
    public void applyConfig(AdConfiguration config) {
        this.config = config;
    }

    @Override
    public boolean isAvailable() {
        errorMessage = null;
        if (config == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (requestConfig.firstRequestTime == 0) {
            requestConfig.firstRequestTime = now;
        }
        if (config.getFirstInterval() > 0 && now - requestConfig.firstRequestTime < config.getFirstInterval()) {
            errorMessage = "first interval";
            return false;
        }
        if (config.getFrequency() >= 0 && requestConfig.getShowCountToday(now) >= config.getFrequency()) {
            errorMessage = "frequency " + config.getFrequency() + " reached";
            return false;
        }
        if (config.getIntervalTime() > 0 && requestConfig.lastShowTime > 0
                && now - requestConfig.lastShowTime < config.getIntervalTime()) {
            errorMessage = "interval";
            return false;
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onShown() {
        requestConfig.recordShow(System.currentTimeMillis());
    }
}
