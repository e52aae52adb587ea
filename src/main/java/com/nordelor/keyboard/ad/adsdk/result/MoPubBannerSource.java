/*
 * AdSource for a MoPub banner view with type 50, so isBanner is true and clicks are forwarded.
 * destroy detaches the banner listener before destroying the view. setAutoRefresh passes the flag
 * to the view and logs it when AdModule debugging is on. Both do nothing when no view is held.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getMoPubView();
    }

    public MoPubBannerSource() {
        type = 50;
    }

    public MoPubView getMoPubView() {
        if (adObject == null) {
            return null;
        } else {
            return (MoPubView) adObject;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        MoPubView bannerAd = getMoPubView();
        if (bannerAd == null) {
            return;
        }
        bannerAd.setBannerAdListener(null);
        bannerAd.destroy();
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        MoPubView bannerAd = getMoPubView();
        if (bannerAd == null) {
            return;
        }
        if (AdModule.debugEnabled) {
            DebugLog.log("AdSource", "设置是否开启刷新功能=setAutorefreshEnabled=" + autoRefresh + "---id==" + virtualId);
        }
        bannerAd.setAutorefreshEnabled(autoRefresh);//是否在自定义的时间之后重新加载新内容
    }
}
