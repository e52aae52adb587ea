package com.nordelor.keyboard.ad.adsdk.result;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.Collections;

/**
 * A feed ad that puts its own (video) view into a page of the "look" feed and tells when its video
 * has played to the end.
 */
public abstract class AdSource2 extends FeedAdData {

    private boolean showReported;

    /**
     * Shows the ad's view in the container (taking it from the page it was in before) and reports
     * the show once it is on screen: once per ad, however often its page is bound again.
     */
    public void attachTo(Activity activity, ViewGroup container) {
        TTFeedAd ad = getTTFeedAd();
        View adView = ad.getAdView();
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup && adView.getParent() != container) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (adView.getParent() == null) {
            container.removeAllViews();
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ad.registerViewForInteraction(container, Collections.<View>emptyList(), null,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        notifyClicked();
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        notifyClicked();
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        if (!showReported) {
                            showReported = true;
                            notifyShown();
                        }
                    }
                });
    }

    /**
     * Runs onPlayEnd each time the ad's video has played to the end.
     */
    public void setOnAdPlayEnd(final Runnable onPlayEnd) {
        getTTFeedAd().setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                onPlayEnd.run();
            }
        });
    }
}
