package com.nordelor.keyboard.ad.adsdk.callback;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

/**
 * Changes a module's configuration in place (AdModule.updateConfig).
 */
public interface AdConfigCallback {
    void configure(AdConfiguration config);
}
