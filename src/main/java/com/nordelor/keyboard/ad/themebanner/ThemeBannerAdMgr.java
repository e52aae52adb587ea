/*
 * Creates one manager that registers a banner ad module with AdManager under module id 1013 and
 * slot 8458, then loads, shows and releases its ads. The constructor runs initLoader once. When
 * AdManager creates the module, it receives a logging listener, a configure callback that builds
 * an express banner slot, and a request wrapper. loadAd refreshes the shared adEnabled flag from
 * AdSwitch before loading with the caller's activity. showBanner puts the cached ad into the
 * caller's ViewGroup according to its type, and release drops the module's ads.
 */
package com.nordelor.keyboard.ad.themebanner;

import android.app.Activity;
import android.view.ViewGroup;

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
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo;
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * 新版皮肤页banner广告
 */
public class ThemeBannerAdMgr {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ThemeBannerAdMgr instance;
    private int slotId = 8458;   //推广位
    /**
     * Replaced by the AdSwitch result on every loadAd call, and read by the configure callback
     * when it runs.
     */
    private boolean adEnabled = true; //是否开启广告

    private ThemeBannerAdMgr() {
        initLoader();
    }

    /**
     * Double-checked creation: the inner check under the class lock stops two threads that both
     * saw null from each building an instance.
     */
    public static ThemeBannerAdMgr getInstance() {
        if (instance == null) {
            synchronized (ThemeBannerAdMgr.class) {
                if (instance == null) {
                    instance = new ThemeBannerAdMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the module's listener and registers module 1013; all module setup happens in
     * onCreated.
     */
    private void initLoader() {
        final AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int requestLocation, String message, AdConfiguration config) {
                // Load start is logged only for request location 1.
                if (requestLocation == 1) {
                    DebugLog.debug("ThemeBannerAdMgr", "\u5f00\u59cb\u8bf7\u6c42\u5e7f\u544a");
                }
            }

            @Override
            public void onAdLoaded(int requestLocation, AdSource ad, boolean needCallbackUi, AdConfiguration config) {
                DebugLog.debug("ThemeBannerAdMgr", "\u5e7f\u544a\u8bf7\u6c42\u6210\u529f\uff1a" + ad);
            }

            @Override
            public void onAdLoadFailed(int requestLocation, String failedMsg, AdConfiguration config) {
                DebugLog.debug("ThemeBannerAdMgr", "\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25\uff0c\u539f\u56e0\uff1a" + failedMsg);
            }

            @Override
            public void onAdClosed(AdConfiguration config, AdSource ad) {
                // Closing an ad destroys it rather than only logging it.
                ad.destroy();
            }
        };


        AdManager.getInstance().initModule(1013, slotId, new AdLoadCallback() {

            @Override
            public void onCreated(AdModule module) {
                // The adapter is registered before this manager's listener.
                module.addLifecycleListener(new AdCallbackAdapter());
                module.addLifecycleListener(listener);
                module.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration config) {
                        // One ad per request, an express view width of 400 with height 0, and
                        // 600x400 accepted images.
                        AdSlot adSlot = new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setExpressViewAcceptedSize(400, 0)
                                .setImageAcceptedSize(600, 400)
                                .build();
                        TouTiaoAdCfg config1 = new TouTiaoAdCfg(adSlot);
                        // Marks the TouTiao config to use the express banner form.
                        config1.setUseBannerAdExpress(true);
                        config.setVirtualId(AdConstants.getThemeBannerVirtualId());
                        // Copies the flag as it stands when configure runs.
                        config.setAbOpen(adEnabled);
                        config.setClickEnforceInvalid(true);
                        config.setShowEnforceInvalid(true);
                        config.setTouTiaoConfig(config1);
                    }
                });
                // Each created module gets a new request wrapper around a default request config.
                AdRequestConfig requestConfig = new AdRequestConfig();
                AdRequestWrapper wrapper = new AdRequestWrapper(requestConfig);
                module.setRequestor(wrapper);
            }

            
            // Nothing is cleaned up when the module is destroyed.
            public void onModuleDestroyed(AdModule module) {

            }
        });
    }

    public void loadAd(Activity context) {
        // The AdSwitch result is stored back into adEnabled; when it is false nothing loads, and
        // later configure runs also see false.
        adEnabled = AdSwitch.isAdEnabled(AdManager.getInstance().getModule(1013), adEnabled);
        if (!adEnabled) {
            DebugLog.warn("ThemeBannerAdMgr", "ab\u5f00\u5173\u4e3a\u5173\uff0c\u4e0d\u52a0\u8f7d\u5e7f\u544a");
            return;
        }

        // Unlike the full-screen manager, loading here passes the caller's activity.
        AdManager.getInstance().loadModule(1013, context);
    }


    /**
     * 展示广告
     */
    public boolean showBanner(ViewGroup viewGroup, ViewGroup.LayoutParams layoutParams) {
        // Type 105 is shown as BannerAdInfo with the given layout params, and type 114 as
        // GdtBannerSource without params. No cached ad, or any other type, returns false.
        AdSource cache = AdManager.getInstance().getAd(1013);
        if (cache != null) {
            if (cache.getType() == 105) {
                DebugLog.debug("ThemeBannerAdMgr", "\u5c55\u793a\u5e7f\u544a\u5934\u6761banner\u5e7f\u544a");
                return ((BannerAdInfo) cache).showIn(viewGroup, layoutParams);
            } else if (cache.getType() == 114) {
                DebugLog.debug("ThemeBannerAdMgr", "\u5c55\u793a\u5e7f\u70b9\u901abanner\u5e7f\u544a");
                return ((GdtBannerSource) cache).showIn(viewGroup);
            }
        }
        return false;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops the ads AdManager holds for module 1013.
        AdManager.getInstance().releaseAds(1013);
    }
}
