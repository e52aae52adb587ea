/*
 * Shows an express ad object in one of two ways: showIn puts its view into a container and renders
 * it, and show opens it as an interstitial over an activity. Both refuse when the ad, the target
 * or the wrapper is gone. Both set a new listener that forwards the ad's show, click and dismiss
 * events to the notify methods. destroy runs the base destroy and then destroys the SDK ad.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * A ByteDance express ad (type 105): a banner or native view put into a container, or an
 * interstitial shown over an activity. It reports its shows and clicks (and the interstitial's
 * close) to the module.
 */
public class BannerAdInfo extends AdSource {

    public TTNativeExpressAd getExpressAd() {
        return (TTNativeExpressAd) adObject;
    }

    public boolean showIn(ViewGroup container, ViewGroup.LayoutParams params) {
        TTNativeExpressAd ad = getExpressAd();
        if (ad == null || container == null || isDestroyed()) {
            return false;
        }
        ad.setExpressInteractionListener((TTNativeExpressAd.ExpressAdInteractionListener) interactions());
        View view = ad.getExpressAdView();
        // A view still attached to an earlier container is detached first, because a view that
        // already has a parent cannot be added to another one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        if (params == null) {
            container.addView(view);
        } else {
            container.addView(view, params);
        }
        ad.render();
        // Neither show path calls setDestroyed, unlike the video ads, so the same ad can be put on
        // screen again until it is destroyed.
        return true;
    }

    public boolean show(Activity activity) {
        TTNativeExpressAd ad = getExpressAd();
        if (ad == null || activity == null || isDestroyed()) {
            return false;
        }
        ad.setExpressInteractionListener(interactions());
        ad.showInteractionExpressAd(activity);
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        TTNativeExpressAd ad = getExpressAd();
        if (ad != null) {
            ad.destroy();
        }
    }

    /** Reports the ad's shows and clicks, and the interstitial's close, to the module. */
    private TTNativeExpressAd.AdInteractionListener interactions() {
        return new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                notifyClosed();
            }

            @Override
            public void onAdClicked(View view, int type) {
                notifyClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                notifyShown();
            }

            // Render results are not forwarded, so a failed render reports nothing to the module.
            @Override
            public void onRenderFail(View view, String message, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        };
    }
}
