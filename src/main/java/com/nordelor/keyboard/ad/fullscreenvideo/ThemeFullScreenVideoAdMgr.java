/*
 * Creates one manager that registers a full-screen video ad module with AdManager under module id
 * 1012 and slot 8451, then loads, shows and releases that module's ads. The constructor runs
 * initLoader once. It attaches a logging listener and, when AdManager creates the module, applies
 * the configuration and a request wrapper. showAd only reads what AdManager has cached for 1012,
 * so loadAd has to run first for anything to show. The adEnabled flag is shared: loadAd overwrites
 * it with the AdSwitch result, and the configure callback copies its current value into the
 * configuration.
 */
package com.nordelor.keyboard.ad.fullscreenvideo;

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
import com.nordelor.keyboard.ad.adsdk.result.ActivityAd;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * 新版皮肤页全屏视频广告
 */
public class ThemeFullScreenVideoAdMgr {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ThemeFullScreenVideoAdMgr instance;
    private int slotId = 8451;   //推广位
    /**
     * Starts true and is replaced by the AdSwitch result on every loadAd call; the configure
     * callback reads whatever value it holds when it runs.
     */
    private boolean adEnabled = true; //是否开启广告

    private ThemeFullScreenVideoAdMgr() {
        initLoader();
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building
     * one.
     */
    public static ThemeFullScreenVideoAdMgr getInstance() {
        if (instance == null) {
            synchronized (ThemeFullScreenVideoAdMgr.class) {
                if (instance == null) {
                    instance = new ThemeFullScreenVideoAdMgr();
                }
            }
        }
        return instance;
    }


    /**
     * Builds the module's listener and registers module 1012; all module setup happens in
     * onCreated, when AdManager hands the module back.
     */
    private void initLoader() {
        // Listener that only writes debug log lines for load start, success, failure, click and
        // close.
        final AdLoadListener listener = new AdLoadListener() {

            @Override
            public void onAdLoadStart(int requestLocation, String message, AdConfiguration config) {
                // Load start is logged only for request location 1; other locations are ignored.
                if (requestLocation == 1) {
                    DebugLog.debug("ThemeFullScreenVideoAd", "\u5f00\u59cb\u8bf7\u6c42\u5e7f\u544a");
                }
            }

            @Override
            public void onAdLoaded(int requestLocation, AdSource ad, boolean needCallbackUi, AdConfiguration config) {
                DebugLog.debug("ThemeFullScreenVideoAd", "\u5e7f\u544a\u8bf7\u6c42\u6210\u529f\uff1a" + ad);
            }

            @Override
            public void onAdLoadFailed(int requestLocation, String failedMsg, AdConfiguration config) {
                DebugLog.debug("ThemeFullScreenVideoAd", "\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25\uff0c\u539f\u56e0\uff1a" + failedMsg);
            }

            @Override
            public void onAdClicked(AdConfiguration config, AdSource ad) {
                DebugLog.debug("ThemeFullScreenVideoAd", "\u5e7f\u544a\u88ab\u70b9\u51fb");
            }


            @Override
            public void onAdClosed(AdConfiguration config, AdSource ad) {
                // Keeps the base listener's close handling before logging.
                super.onAdClosed(config, ad);
                DebugLog.debug("ThemeFullScreenVideoAd", "\u5e7f\u544a\u5173\u95ed");
            }
        };


        AdManager.getInstance().initModule(1012, slotId, new AdLoadCallback() {

            @Override
            public void onCreated(AdModule module) {
                // The adapter is registered before the logging listener.
                module.addLifecycleListener(new AdCallbackAdapter());
                module.addLifecycleListener(listener);
                module.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration config) {
                        config.setVirtualId(AdConstants.getThemeFullScreenVideoVirtualId());
                        // Copies the on/off flag as it stands when configure runs, which may
                        // differ from its value at construction.
                        config.setAbOpen(adEnabled);
                        config.setClickEnforceInvalid(true);
                        config.setShowEnforceInvalid(true);
                        // Slot with deep link support and 1080x1920 accepted images, wrapped below
                        // into the TouTiao config the module uses.
                        AdSlot adSlot = new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(1080, 1920)
                                .setOrientation(1)
                                .build();
                        TouTiaoAdCfg config1 = new TouTiaoAdCfg(adSlot);
                        config.setTouTiaoConfig(config1);
                        config.setSupportAdSet(AdConstants.getFullScreenVideoAdSet());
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


    public void loadAd() {
        // AdSwitch decides from the module and the current flag; a false result both skips this
        // load and stays stored for later configure runs.
        adEnabled = AdSwitch.isAdEnabled(AdManager.getInstance().getModule(1012), adEnabled);
        if (!adEnabled) {
            DebugLog.warn("ThemeFullScreenVideoAd", "ab\u5f00\u5173\u4e3a\u5173\uff0c\u4e0d\u52a0\u8f7d\u5e7f\u544a");
            return;
        }

        AdManager.getInstance().loadModule(1012);
    }


    /**
     * 展示广告
     */
    public boolean showAd(Activity mActivity) {
        // Only a cached ad of type 104 is shown, cast to ActivityAd and shown in the given
        // activity; no cached ad or any other type returns false without showing anything.
        AdSource cache = AdManager.getInstance().getAd(1012);
        if (cache != null) {
            if (cache.getType() == 104) {
                return ((ActivityAd) cache).show(mActivity);
            }
        }
        return false;
    }


    /**
     * 释放资源
     */
    public void release() {
        // Drops the ads AdManager holds for module 1012.
        AdManager.getInstance().releaseAds(1012);
    }
}
