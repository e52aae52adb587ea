package com.nordelor.keyboard.ad.adsdk.request;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ui.frame.DebugLog;

/**
 * A layer that hands everything on to the layer inside and writes each decision, with its tag and
 * the chain's position, to the debug log.
 */
public class AdRequestDecorator implements AdRequestListener {

    protected final AdRequestListener inner;
    protected final AdConfiguration config;
    protected String tag = getClass().getSimpleName();

    public AdRequestDecorator(AdRequestListener inner, AdConfiguration config) {
        this.inner = inner;
        this.config = config;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void applyConfig(AdConfiguration config) {
        inner.applyConfig(config);
    }

    @Override
    public boolean isAvailable() {
        boolean available = inner.isAvailable();
        DebugLog.debug(tag, "[" + config.getAdPosition() + "] request " + (available ? "allowed" : "refused: " + inner.getErrorMessage()));
        return available;
    }

    @Override
    public String getErrorMessage() {
        return inner.getErrorMessage();
    }

    @Override
    public void onShown() {
        DebugLog.debug(tag, "[" + config.getAdPosition() + "] shown");
        inner.onShown();
    }
}
