package com.nordelor.keyboard.ad.adsdk.request;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

/**
 * The gate of a module's requests (AdModule.setRequestor): it gets the module's configuration
 * before each request, says whether a request may go out now (and why not), and hears of shows.
 */
public interface AdRequestListener {
    void applyConfig(AdConfiguration config);

    boolean isAvailable();

    String getErrorMessage();

    void onShown();
}
