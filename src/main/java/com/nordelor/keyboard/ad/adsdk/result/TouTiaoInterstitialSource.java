/*
 * AdSource whose ad object is a TTNativeExpressWrapper. It exposes the wrapped ad and classifies
 * itself from the wrapper's preloaded flag.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nordelor.keyboard.ui.frame.DebugLog;

public class TouTiaoInterstitialSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getTTAd();
    }

    /**
     * adObject must be a TTNativeExpressWrapper or null. Any other object makes the cast throw
     * ClassCastException.
     */
    public TTNativeExpressAd getTTAd() {
        if (adObject == null) {
            return null;
        } else {
            return ((TTNativeExpressWrapper) adObject).getTTAd();
        }
    }

    /**
     * A successful show marks the source destroyed without releasing the ad. If showing throws,
     * the ad is destroyed and false is returned.
     */
    public boolean show(Activity activity) {
        TTNativeExpressAd ttNativeExpressAd = getTTAd();
        if (ttNativeExpressAd == null) {
            return false;
        } else {
            try {
                ttNativeExpressAd.showInteractionExpressAd(activity);
                setDestroyed(true);
                return true;
            } catch (Exception e) {
                DebugLog.log("StoreInterstitialAdMgr", "InteractionExpressAd 展示崩溃报错：" + e);
                destroy();
                return false;
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        TTNativeExpressAd mBannerAd = getTTAd();
        if (mBannerAd == null) {
            return;
        }
        // Errors from the SDK's destroy are swallowed, so teardown never throws from here.
        try {
            mBannerAd.destroy();
        } catch (Throwable e) {
        }
    }

    /**
     * True only for a wrapper marked preloaded. isInterstitial is the negation, so a non-wrapper
     * or unset object counts as an interstitial.
     */
    @Override
    public boolean isBanner() {
        if (adObject instanceof TTNativeExpressWrapper) {
            return ((TTNativeExpressWrapper) adObject).isPreloaded();
        }
        return false;
    }

    @Override
    public boolean isInterstitial() {
        return !isBanner();
    }
}
