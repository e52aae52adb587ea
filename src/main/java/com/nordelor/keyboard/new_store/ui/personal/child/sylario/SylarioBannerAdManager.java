/*
 * Keeps one shared instance that registers an ad module under id 1020 with AdManager when it is
 * first created, then loads and reads ads for that same id. Calling getInstance the first time
 * runs initModule, whose onCreated callback attaches the listeners, fills the ad configuration and
 * installs a requestor. loadAd checks AdSwitch before asking AdManager to load, and getBannerInfo
 * returns what AdManager holds for id 1020. Load, failure, success and click events only produce
 * debug log lines.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.sylario;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * 斗图商店 Banner 广告管理（单例）
 */

public class SylarioBannerAdManager {

    /**
     * Created lazily by the first getInstance call and reused after that, so initAds runs once per
     * instance.
     */
    private static SylarioBannerAdManager instance;

    private SylarioBannerAdManager() {
        initAds();
    }

    /**
     * Returns the shared instance; on first use, building it also registers the ad module as a
     * side effect.
     */
    public static SylarioBannerAdManager getInstance() {
        if (instance == null) {
            instance = new SylarioBannerAdManager();
        }
        return instance;
    }

    /**
     * The same id 1020 is used here, in loadAd and in getBannerInfo, so all three must change
     * together; 8500 is passed through as is. Configuration happens only inside onCreated, so it
     * takes effect when AdManager invokes that callback.
     */
    private void initAds() {
        AdLoadListener listener = new AdLoadListener() {

            @Override
            public void onAdLoadStart(int i, String s, AdConfiguration adConfiguration) {
                // Only a first argument of 1 produces the start log; other values are ignored.
                if (i == 1) {
                    DebugLog.debug("SylarioStoreBanner", "开始请求广告");
                }
            }

            @Override
            public void onAdLoadFailed(int i, String s, AdConfiguration adConfiguration) {
                DebugLog.debug("SylarioStoreBanner", "广告请求失败，原因：" + s);
            }

            @Override
            public void onAdLoaded(int i, AdSource adSource, boolean flag, AdConfiguration adConfiguration) {
                DebugLog.debug("SylarioStoreBanner", "广告请求成功：" + adSource);
            }

            @Override
            public void onAdClicked(AdConfiguration adConfiguration, AdSource adSource) {
                DebugLog.debug("SylarioStoreBanner", "广告被点击");
            }
        };
        AdManager.getInstance().initModule(1020, 8500,
                new AdLoadCallback() {

                    @Override
                    public void onCreated(AdModule module) {
                        // The logging listener declared above is added after a plain
                        // AdCallbackAdapter.
                        module.addLifecycleListener(new AdCallbackAdapter());
                        module.addLifecycleListener(listener);
                        module.updateConfig(new AdConfigCallback() {
                            @Override
                            public void configure(AdConfiguration configuration) {
                                // Requests one ad with deep links allowed, an express view size of
                                // 290 by 0 and an image size of 600 by 300.
                                TouTiaoAdCfg cfg = new TouTiaoAdCfg(new AdSlot.Builder()
                                        .setSupportDeepLink(true).setAdCount(1)
                                        .setExpressViewAcceptedSize(290, 0)
                                        .setImageAcceptedSize(600, 300).build());
                                cfg.setUseBannerAdExpress(true);
                                configuration.setSupportAdSet(AdConstants.defaultSupportAdSet());
                                // Click enforcement is switched on while show enforcement is
                                // switched off.
                                configuration.setClickEnforceInvalid(true);
                                configuration.setShowEnforceInvalid(false);
                                configuration.setTouTiaoConfig(cfg);
                            }
                        });
                        // A default AdRequestConfig is wrapped unchanged, so no request options
                        // beyond its defaults are set here.
                        AdRequestConfig config = new AdRequestConfig();
                        module.setRequestor(new AdRequestWrapper(config));
                    }

                    
                    // Nothing is released or reset when the module is released.
                    public void onModuleRelease(AdModule adModule) {
                    }
                });
    }

    /**
     * Loads only when AdSwitch reports ads enabled for module 1020, with true passed as its second
     * argument; otherwise it logs and returns without loading.
     */
    public void loadAd(Activity activity) {
        if (!AdSwitch.isAdEnabled(AdManager.getInstance()
                .getModule(1020), true)) {
            DebugLog.info("SylarioStoreBanner", "ab开关为关，不加载广告");
            return;
        }
        AdManager.getInstance().loadModule(1020, activity);
    }


    /**
     * Only reads what AdManager holds for 1020 and never triggers a load, so loadAd has to be
     * called first.
     */
    public AdSource getBannerInfo() {
        return AdManager.getInstance().getAd(1020);
    }

}
