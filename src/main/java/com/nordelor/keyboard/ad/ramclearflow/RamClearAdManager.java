/*
 * Manages two ad modules for the clean screen: module 1004 on slot 8432, configured with the
 * banner ad set, and module 1005 on slot 8433, configured with the interaction ad set. loadAll
 * registers both with AdManager, each with a logging listener, a config callback and a requestor,
 * and preloadAds then asks AdManager to load whichever the switch checks allow. Screens receive
 * ads through the two listener setters, which fire at once when AdManager already holds an ad, or
 * through showInteractAd, which binds the held 1005 ad into an InteractionFlowAdView. The two
 * chain builders make separate request chains whose limits come from RamCleanAbConfig.
 */
package com.nordelor.keyboard.ad.ramclearflow;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdCloseListener;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestCore;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestDecorator;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestListener;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestBridge;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestById;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestThrottle;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.open_screen_flow.InteractionFlowAdView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 *  垃圾清理界面广告管理器
 *      banner 信息流 插屏广告管理器
 *
 */

public class RamClearAdManager {

    /**
     * Built lazily by getInstance and then reused for every later call.
     */
    private static RamClearAdManager sInstance;
    /**
     * Set by setBannerListener and cleared by clearInteractListener; no load callback here reads
     * it, so it is notified only at the moment it is set.
     */
    OnAdReadyListener interactListener;
    /**
     * Called by the module 1004 load listener on every successful load, and once in
     * setInteractListener when a 1004 ad is already held; cleared by clearBannerListener.
     */
    OnAdReadyListener bannerListener;
    /**
     * Source of the 1004 module's switch value and of the counts, intervals and delays fed into
     * both request chains.
     */
    com.nordelor.keyboard.ramclear.RamCleanAbConfig clearHelper;

    public static RamClearAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new RamClearAdManager();
        }
        return sInstance;
    }

    private RamClearAdManager() {
        clearHelper = new com.nordelor.keyboard.ramclear.RamCleanAbConfig();
    }

    /**
     * The banner module is registered first, then the interaction module; the actual load requests
     * are made in preloadAds.
     */
    public void loadAll() {
        loadBannerAd();
        loadInteractAd();
    }

    private void loadInteractAd() {
        AdLoadListener l = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int reason, String detail, AdConfiguration adConfig) {
                if (reason == 1) {
                    DebugLog.log("RamClearInteractAd", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int reason, AdSource ad, boolean stayed, AdConfiguration adConfig) {
                DebugLog.log("RamClearInteractAd", "广告请求成功：" + ad);
            }

            @Override
            public void onAdLoadFailed(int reason, String detail, AdConfiguration adConfig) {
                DebugLog.log("RamClearInteractAd", "广告请求失败，原因：" + detail);
            }

            @Override
            public void onAdClicked(AdConfiguration adConfig, AdSource ad) {
                DebugLog.log("RamClearInteractAd", "广告被点击");
            }
        };

        // Module 1005 on slot 8433; its listener only logs, so screens learn of a ready ad only by
        // asking AdManager through setBannerListener, hasInteractAd or showInteractAd.
        AdManager.getInstance().initModule(1005,
                8433, new AdLoadCallback() {
                    @Override
                    public void onCreated(AdModule am) {
                        am.addLifecycleListener(new AdCallbackAdapter());
                        am.addLifecycleListener(l);

                        am.updateConfig(new AdConfigCallback() {
                            @Override
                            public void configure(AdConfiguration configuration) {
                                configuration.setSupportAdSet(AdConstants.getInteractAdSet());
                                // The switch is forced on for this module, while the 1004 module
                                // reads its value from clearHelper.
                                configuration.setAbOpen(true);
                                configuration.setClickEnforceInvalid(true);
                                configuration.setShowEnforceInvalid(true);

                                // One ad per request, express view 300 by 300 and image 600 by
                                // 600, with the interstitial express flag set just below.
                                TouTiaoAdCfg touTiaoAdCfg = new TouTiaoAdCfg(new AdSlot.Builder()
                                        .setSupportDeepLink(true)
                                        .setAdCount(1)
                                        .setExpressViewAcceptedSize(300, 300)
                                        .setImageAcceptedSize(600, 600)
                                        .build());
                                touTiaoAdCfg.setUseInterstitialAdExpress(true);
                                configuration.setTouTiaoConfig(touTiaoAdCfg);


                            }
                        });

                        // Plain wrapper requestor; the 1004 module wraps the same kind of
                        // requestor in an AdRequestBridge together with its config.
                        AdRequestConfig adRequestConfig = new AdRequestConfig();
                        AdRequestWrapper adRequestWrapper = new AdRequestWrapper(adRequestConfig);
                        am.setRequestor(adRequestWrapper);

                    }

                    
                    public void onRelease(AdModule am) {

                    }
                });
    }

    private void loadBannerAd() {
        AdLoadListener l = new AdLoadListener() {

            @Override
            public void onAdLoadStart(int reason, String detail, AdConfiguration adConfig) {
                if (reason == 1) {
                    DebugLog.log("RamClearBanner", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int reason, AdSource ad, boolean stayed, AdConfiguration adConfig) {
                DebugLog.log("RamClearBanner", "广告请求成功：" + ad);
                // Hands each loaded 1004 ad to the registered listener; with none registered the
                // load is only logged.
                if (bannerListener != null) {
                    bannerListener.onAdReady(ad);
                }
            }

            @Override
            public void onAdLoadFailed(int reason, String detail, AdConfiguration adConfig) {
                DebugLog.log("RamClearBanner", "广告请求失败，原因：" + detail);
            }

            @Override
            public void onAdClicked(AdConfiguration adConfig, AdSource ad) {
                DebugLog.log("RamClearBanner", "广告被点击");
            }
        };

        AdManager.getInstance().initModule(1004,
                8432, new AdLoadCallback() {
                    @Override
                    public void onCreated(AdModule am) {
                        am.addLifecycleListener(new AdCallbackAdapter());
                        am.addLifecycleListener(l);

                        // The config returned by updateConfig is kept because the AdRequestBridge
                        // set below takes it together with the wrapper.
                        AdConfiguration adConfig = am.updateConfig(new AdConfigCallback() {
                            @Override
                            public void configure(AdConfiguration configuration) {
                                configuration.setSupportAdSet(AdConstants.getBannerAdSet());
                                // The switch value is read from clearHelper when configure runs,
                                // not fixed as it is for module 1005.
                                configuration.setAbOpen(clearHelper.isBannerSwitch());
                                configuration.setClickEnforceInvalid(true);
                                configuration.setShowEnforceInvalid(true);

                                TouTiaoAdCfg touTiaoAdCfg = new TouTiaoAdCfg(new AdSlot.Builder()
                                        .setSupportDeepLink(true)
                                        .setAdCount(1)
                                        .setExpressViewAcceptedSize(300, 150)
                                        .setImageAcceptedSize(600, 300)
                                        .build());
                                touTiaoAdCfg.setUseBannerAdExpress(true);
                                configuration.setTouTiaoConfig(touTiaoAdCfg);


                            }
                        });


                        AdRequestConfig adRequestConfig = new AdRequestConfig();
                        AdRequestWrapper adRequestWrapper = new AdRequestWrapper(adRequestConfig);
                        //资源位ID=1004层用这一套
                        am.setRequestor(new AdRequestBridge(adRequestWrapper, adConfig));


                    }

                    
                    public void onRelease(AdModule am) {

                    }
                });

    }

    /**
     * Builds a chain from the inside out: core, then the by-id stage keyed on the string
     * "ad_1005_8433" with clearHelper's total show count, then decorator, then throttle, all
     * sharing one config with id 9988. The outermost throttle is returned, so callers always enter
     * through it.
     */
    public AdRequestListener createBannerChain() {
        AdConfiguration adConfig = new AdConfiguration(9988, 0);

        // The frequency is the daily show count as given; interval and first delay are multiplied
        // by 60000 as longs, so an interval of 3 becomes 180000, and the long literal keeps large
        // values from overflowing int.
        adConfig.setFrequency(clearHelper.getDayShowTime());
        adConfig.setIntervalTime(clearHelper.getIntervalTime() * 60000L);
        adConfig.setFirstInterval(clearHelper.getDelayShowTime() * 60000L);


        AdRequestConfig adRequestConfig = new AdRequestConfig();
        AdRequestCore adRequestCore = new AdRequestCore(adRequestConfig, adConfig);
        adRequestCore.setTag("RamClear");
        AdRequestById adRequestById = new AdRequestById("ad_1005_8433", adRequestCore, clearHelper.getShowTimeSum());
        adRequestById.setTag("RamClear");

        AdRequestDecorator adRequestDecorator = new AdRequestDecorator(adRequestById, adConfig);
        adRequestDecorator.setTag("RamClear");

        AdRequestThrottle adRequestThrottle = new AdRequestThrottle(adRequestDecorator, adConfig);
        adRequestThrottle.setTag("RamClear");

        return adRequestThrottle;
    }

    /**
     * Same limits as createBannerChain but with config id 9989 and no by-id stage, so the
     * decorator wraps the core directly.
     */
    public AdRequestListener createInteractChain() {
        AdConfiguration adConfig = new AdConfiguration(9989, 0);

        adConfig.setFrequency(clearHelper.getDayShowTime());
        adConfig.setIntervalTime(clearHelper.getIntervalTime() * 60000L);
        adConfig.setFirstInterval(clearHelper.getDelayShowTime() * 60000L);

        AdRequestConfig adRequestConfig = new AdRequestConfig();
        AdRequestCore adRequestCore = new AdRequestCore(adRequestConfig, adConfig);
        adRequestCore.setTag("RamClear");

        AdRequestDecorator adRequestDecorator = new AdRequestDecorator(adRequestCore, adConfig);
        adRequestDecorator.setTag("RamClear");

        AdRequestThrottle adRequestThrottle = new AdRequestThrottle(adRequestDecorator, adConfig);
        adRequestThrottle.setTag("RamClear");

        return adRequestThrottle;
    }

    public com.nordelor.keyboard.ramclear.RamCleanAbConfig getClearHelper() {
        return clearHelper;
    }

    /**
     * 先预加载广告，但是不显示
     */
    public void preloadAds() {
        // Each module is checked and preloaded on its own, so a disabled 1005 does not stop 1004.
        if (AdSwitch.isAdEnabled(AdManager.getInstance().getModule(1005), true)) {
            AdManager.getInstance().loadModule(1005);
        }

        if (!AdSwitch.isAdEnabled(AdManager.getInstance().getModule(1004), true)) {
            return;
        }
        AdManager.getInstance().loadModule(1004);
    }

    /**
     * Stores the listener in interactListener and, if AdManager already holds a module 1005 ad,
     * hands it over right away; with no ad held nothing fires later, since no load callback reads
     * this field.
     */
    public void setBannerListener(OnAdReadyListener bannerListener) {
        this.interactListener = bannerListener;
        if (this.interactListener != null) {
            AdSource ad = AdManager.getInstance().getAd(1005);
            if (ad != null) {
                interactListener.onAdReady(ad);
            }
        }
    }


    /**
     * 显示信息流广告
     */
    public boolean showInteractAd(ViewGroup viewGroup, AdCloseListener adCloseListener) {
        InteractionFlowAdView interactAdView;
        // A container that already is an InteractionFlowAdView is reused as is; otherwise a new
        // one is built on the application context.
        if (viewGroup instanceof InteractionFlowAdView) {
            interactAdView = (InteractionFlowAdView) viewGroup;
        } else {
            interactAdView = new InteractionFlowAdView(CoolKeyboardApplication.getAppContext());
            viewGroup.addView(interactAdView);
        }
        // A plain container gets the new view added before this null check, so when no ad is
        // cached it holds an empty view and false is returned.
        AdSource ad = AdManager.getInstance().getAd(1005);
        if (ad == null) {
            return false;
        }

        // The ad is flagged destroyed and reported shown before binding, so both happen even when
        // bindAd returns false.
        ad.setDestroyed(true);

        //通知信息流广告显示
        ad.notifyShown();
        DebugLog.log("RamClearInteractAd", "显示信息流广告：" + ad);

        // The close action passed to the view reports the close on the ad and then tells the
        // caller; whatever bindAd returns becomes this method's result.
        return interactAdView.bindAd(ad, () -> closeInteractAd(ad, adCloseListener));
    }

    /**
     * Static, so it works only from its arguments; with a null adCloseListener the ad still
     * records its close.
     */
    private static void closeInteractAd(AdSource adSource, AdCloseListener adCloseListener) {
        //信息流广告关闭
        adSource.notifyClosed();
        //通知界面广告已关闭
        if (adCloseListener != null) {
            adCloseListener.onClickClose();
        }
    }

    /**
     * Stores the listener in bannerListener, the field the module 1004 load listener calls, so the
     * caller gets any 1004 ad already held now and each later 1004 load as it arrives.
     */
    public void setInteractListener(OnAdReadyListener interactListener) {
        this.bannerListener = interactListener;
        if (this.bannerListener != null) {
            AdSource ad = AdManager.getInstance().getAd(1004);
            if (ad != null) {
                bannerListener.onAdReady(ad);
            }
        }
    }

    public void clearInteractListener() {
        this.interactListener = null;
    }

    public void clearBannerListener() {
        this.bannerListener = null;
    }

    /**
     * True whenever AdManager holds a module 1005 ad; unlike showInteractAd it does not mark the
     * ad shown or destroyed.
     */
    public boolean hasInteractAd() {
        AdSource ad = AdManager.getInstance().getAd(1005);
        return ad != null;
    }

    public void releaseAds() {
        AdManager.getInstance().getAd(1005);

        AdManager.getInstance().getAd(1004);

    }

    /**
     * One callback type for both modules; it receives the AdSource when a setter finds an ad
     * already held and, for module 1004, on each later load.
     */
    public interface OnAdReadyListener{
        public void onAdReady(AdSource adSource);
    }

}
