/*
 * AdSource for a GDT UnifiedBannerView that can place the view into a container. It sets no type
 * and so keeps 0: notifyShown forwards its shows, but clicks are not forwarded. destroy marks the
 * source destroyed and destroys the view, logging any error instead of throwing it.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import android.view.ViewGroup;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;

public class GdtBannerSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getBannerView();
    }

    public UnifiedBannerView getBannerView() {
        // adObject must be a UnifiedBannerView or null. Any other object makes this cast throw
        // ClassCastException.
        return (UnifiedBannerView) super.getAdObject();
    }

    @Override
    public void destroy() {
        super.destroy();
        UnifiedBannerView bannerView = getBannerView();
        if (bannerView == null) {
            return;
        }
        try {
            bannerView.destroy();
        } catch (Throwable error) {
            DebugLog.log("GdtUnifiedBannerAdSource", "destroy error:" + error.toString());
        }
    }

    /**
     * Takes the banner out of any previous parent, replaces the container's children with it and
     * reports the show. Any exception destroys the source and returns false. Null params use the
     * full-width default.
     */
    public boolean showIn(ViewGroup viewContainer, ViewGroup.LayoutParams params) {
        UnifiedBannerView bannerView = getBannerView();
        if (bannerView == null) {
            return false;
        }
        try {
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            viewContainer.removeAllViews();
            if (params == null) {
                viewContainer.addView(getBannerView(), createLayoutParams());
            } else {
                viewContainer.addView(getBannerView(), params);
            }
            notifyShown();
        } catch (Exception e) {
            e.printStackTrace();
            destroy();
            return false;
        }
        return true;
    }

    public boolean showIn(ViewGroup viewContainer) {
        return showIn(viewContainer, null);
    }

    /**
     * Full screen width at a 6.4:1 ratio. For a 1080 px screen, height = round(1080 / 6.4) =
     * round(168.75) = 169 px.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        int screenWidth = DensityUtils.getScreenWidth(CoolKeyboardApplication.getAppContext());
        return new ViewGroup.LayoutParams(screenWidth, Math.round(screenWidth / 6.4f));
    }

}
