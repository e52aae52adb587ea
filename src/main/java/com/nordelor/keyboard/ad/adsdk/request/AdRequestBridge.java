package com.nordelor.keyboard.ad.adsdk.request;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

/**
 * Joins a requestor to a configuration the caller keeps: requests go out only while that
 * configuration is open (AdConfiguration.isAbOpen, e.g. the RAM-clean banner switch) and the
 * requestor allows them.
 */
public class AdRequestBridge implements AdRequestListener {

    private final AdRequestListener requestor;
    private final AdConfiguration config;
    private String errorMessage;

    public AdRequestBridge(AdRequestListener requestor, AdConfiguration config) {
        this.requestor = requestor;
        this.config = config;
    }

    @Override
    public void applyConfig(AdConfiguration config) {
        requestor.applyConfig(this.config != null ? this.config : config);
    }

    @Override
    public boolean isAvailable() {
        if (config != null && !config.isAbOpen()) {
            errorMessage = "switch off";
            return false;
        }
        errorMessage = null;
        return requestor.isAvailable();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage != null ? errorMessage : requestor.getErrorMessage();
    }

    @Override
    public void onShown() {
        requestor.onShown();
    }
}
