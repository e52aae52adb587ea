package com.nordelor.keyboard.ad.adsdk.listener;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ui.frame.DebugLog;

/**
 * The first listener every ad manager adds to its module: it writes each event of the position to
 * the debug log, so one tag ("AdCallback") tells the story of all placements.
 */
public class AdCallbackAdapter extends AdLoadListener {

    private static String where(AdConfiguration config) {
        return config == null ? "[?]" : "[" + config.getAdPosition() + "/" + config.getVirtualId() + "]";
    }

    @Override
    public void onAdLoadStart(int type, String key, AdConfiguration config) {
        DebugLog.debug("AdCallback", where(config) + " load start " + type + (key == null ? "" : " " + key));
    }

    @Override
    public void onAdLoaded(int type, AdSource ad, boolean fromCache, AdConfiguration config) {
        DebugLog.debug("AdCallback", where(config) + " loaded " + ad + (fromCache ? " (cache)" : ""));
    }

    @Override
    public void onAdLoadFailed(int type, String error, AdConfiguration config) {
        DebugLog.debug("AdCallback", where(config) + " failed " + error);
    }

    @Override
    public void onAdShown(AdConfiguration config, AdSource ad) {
        DebugLog.debug("AdCallback", where(config) + " shown " + ad);
    }

    @Override
    public void onAdClicked(AdConfiguration config, AdSource ad) {
        DebugLog.debug("AdCallback", where(config) + " clicked " + ad);
    }

    @Override
    public void onAdClosed(AdConfiguration config, AdSource ad) {
        DebugLog.debug("AdCallback", where(config) + " closed " + ad);
    }
}
