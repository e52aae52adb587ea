/*
 * Lazily creates one manager that registers a banner ad module with AdManager and later loads or
 * destroys that module by placementId. The constructor builds the logging listener before calling
 * initBanner, so the listener is already set if onCreated runs during initModule. showBanner
 * re-reads the ad switch through AdSwitch into enabled and loads only while it stays on. The
 * config callback copies whatever value enabled holds when configure runs into setAbOpen, so both
 * paths share that flag.
 */
package com.nordelor.keyboard.ad.exit_ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.admob.AdmobConfig;
import com.nordelor.keyboard.ad.adsdk.admob.AdmobOptions;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.lezhuan.luckykeyboard.R;

public class ExitAdMgr {

    private static ExitAdMgr instance;
    private AdModule bannerAd;
    /**
     * Set to 1017, the same value initBanner passes as initModule's first argument, so loadModule
     * and destroyModule receive that value too.
     */
    private final int placementId;
    /**
     * Starts true. showBanner overwrites it with AdSwitch's answer, and configure copies it into
     * setAbOpen.
     */
    private boolean enabled;
    private final AdLoadListener bannerListener;

    private ExitAdMgr() {
        placementId = 1017;
        enabled = true;
        bannerListener = new AdLoadListener() {

            @Override
            public void onAdLoadStart(int adSource, String unitId, AdConfiguration adTag) {
                if (adSource == 1) {
                    DebugLog.debug("ExitAdMgr", "开始请求设置页Banner广告");
                }
            }

            @Override
            public void onAdLoaded(int adSource, AdSource adSourceObject, boolean fromCache, AdConfiguration adTag) {
                // Loads reported as coming from cache are not logged, only fresh ones.
                if (!fromCache)
                    DebugLog.debug("ExitAdMgr", "设置页Banner广告请求成功：" + adSourceObject);
            }

            @Override
            public void onAdLoadFailed(int adSource, String msg, AdConfiguration adTag) {
                DebugLog.debug("ExitAdMgr", "设置页Banner广告请求失败，原因：" + msg);
            }

            @Override
            public void onAdShown(AdConfiguration adTag, AdSource adSource) {

            }

            @Override
            public void onAdClicked(AdConfiguration adTag, AdSource adSource) {

            }

            @Override
            public void onAdClosed(AdConfiguration adTag, AdSource adSource) {

            }


        };
        initBanner();
    }

    public static ExitAdMgr getInstance() {

        // Checked again inside the lock so two threads that both saw null create only one
        // instance.
        if (null == instance) {
            synchronized (ExitAdMgr.class) {
                if (null == instance) {
                    instance = new ExitAdMgr();
                }
            }
        }
        return instance;
    }

    private void initBanner() {
        // The returned module is used only by AdSwitch in showBanner; loading and destroying go
        // through AdManager by placementId.
        bannerAd = AdManager.getInstance().initModule(1017, 8501, new AdLoadCallback() {

            @Override
            public void onCreated(AdModule adModule) {
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.addLifecycleListener(bannerListener);
                AdConfigCallback googleCfg = new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration adTag) {
                        // The banner ad set, cache and preload settings apply to every request
                        // this module makes.
                        adTag.setSupportAdSet(AdConstants.getBannerAdSet());
                        adTag.setAbOpen(enabled);
                        adTag.setCacheEnabled(true);
                        adTag.setPreloadEnabled(true);
                        // The express view width is the exit_ad_width dimension passed through
                        // ScreenUtil.px2dp, so the requested width follows that resource. Height
                        // is given as 0.
                        int dpWidth = ScreenUtil.px2dp(CoolKeyboardApplication.getAppContext().getResources().getDimension(R.dimen.exit_ad_width));
                        TouTiaoAdCfg toutiaoCfg = new TouTiaoAdCfg(new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setExpressViewAcceptedSize(dpWidth, 0)
                                .setImageAcceptedSize(600, 300)
                                .build());
                        toutiaoCfg.setUseBannerAdExpress(true);


                        adTag.setTouTiaoConfig(toutiaoCfg);
                    }
                };
                // The callback is handed to the module here, and the AdMob config that follows
                // uses default AdmobOptions.
                adModule.updateConfig(googleCfg);
                AdmobOptions adConfig = new AdmobOptions();
                AdmobConfig admobConfig = new AdmobConfig(adConfig);
                adModule.setAdmobConfig(admobConfig);
            }

            
            public void onRelease(AdModule adModule) {

            }
        });
    }

    public void showBanner(Activity activity) {
        // The result is stored back, so a switch turned off here also reaches the next configure
        // call. The current value is passed in as AdSwitch's second argument.
        enabled = AdSwitch.isAdEnabled(bannerAd,enabled);
        if (!enabled) {
            DebugLog.info("ExitAdMgr", "ab开关为关，不加载广告");
            return;
        }
        AdManager.getInstance().loadModule(placementId, activity);
    }

    public void dismissBanner() {
        // Uses the same placementId as showBanner and initModule's first argument.
        AdManager.getInstance().destroyModule(placementId);
    }



}
