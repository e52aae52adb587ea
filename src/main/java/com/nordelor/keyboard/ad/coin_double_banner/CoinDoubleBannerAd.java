/*
 * A lazily created singleton that registers ad module 1027, bound to position 8558, with AdManager
 * as soon as it is constructed. When the module is created, it gets two lifecycle listeners, a
 * banner configuration with caching and preloading, a bytedance AdSlot set up for express banners,
 * and a requestor. loadAd checks the "net_profit_switch" gate before asking AdManager to load.
 * showAd takes the loaded ad and renders it in one of three ways, chosen by its type code.
 * abSwitchOn is shared: loadAd writes it and the configure callback reads it. destroy drops both
 * the module and the singleton, so the next getInstance builds and registers a new one.
 */
package com.nordelor.keyboard.ad.coin_double_banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdCloseListener;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo;
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource;
import com.nordelor.keyboard.ad.setting_banner.CloseRatioReceiver;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * 金币翻倍Banner广告
 */
public class CoinDoubleBannerAd {

    /**
     * Position id passed to initModule together with module id 1027; the module id, not this
     * field, is what every later AdManager call uses.
     */
    private int adPositionId = 8558;
    private AdModule adManager;
    private static CoinDoubleBannerAd instance;
    /**
     * Starts true; each loadAd replaces it with the switch result, and configure copies whatever
     * value it holds when that callback runs.
     */
    private boolean abSwitchOn = true;

    public CoinDoubleBannerAd() {
        setupAd();
    }

    /**
     * Double-checked creation: the outer test avoids locking once an instance exists, and the
     * inner test stops two threads that both saw null from each building and registering a module.
     */
    public static CoinDoubleBannerAd getInstance() {
        if (instance == null) {
            synchronized (CoinDoubleBannerAd.class) {
                if (instance == null) {
                    instance = new CoinDoubleBannerAd();
                }
            }
        }
        return instance;
    }

    private void setupAd() {
        AdLoadListener adLoadListener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int logicType, String adConfigRequestId, AdConfiguration adConfiguration) {
                // Only a start with logicType 1 is logged; other logic types start silently.
                if (logicType == 1) {
                    DebugLog.debug("CoinDoubleBannerAd", "开始请求Banner广告");
                }
            }

            @Override
            public void onAdLoaded(int logicType, AdSource response, boolean fromCache, AdConfiguration adConfiguration) {
                // Ads served from the cache are not logged, so only fresh network results show up
                // here.
                if (!fromCache) {
                    DebugLog.debug("CoinDoubleBannerAd", "Banner广告请求成功：" + response);
                }
            }

            @Override
            public void onAdLoadFailed(int logicType, String adConfigRequestId, AdConfiguration adConfiguration) {
                // The text after the colon is the config request id, not a failure reason.
                DebugLog.debug("CoinDoubleBannerAd", "Banner广告请求失败，原因：" + adConfigRequestId);
            }

            @Override
            public void onAdClosed(AdConfiguration adConfiguration, AdSource response) {
                DebugLog.debug("CoinDoubleBannerAd", "Banner广告关闭");
            }

            @Override
            public void onAdClicked(AdConfiguration adConfiguration, AdSource response) {
                DebugLog.debug("CoinDoubleBannerAd", "Banner广告被点击");
            }
        };


        // The returned module is kept in adManager for adding and removing listeners, while
        // loading, fetching, releasing and destroying go through AdManager by id 1027.
        adManager = AdManager.getInstance().initModule(1027,
                adPositionId, new AdLoadCallback() {
                    @Override
                    public void onCreated(AdModule adModule) {
                        // The stock adapter is added before the logging listener, so if listeners
                        // run in the order they were added, it sees each event first.
                        adModule.addLifecycleListener(new AdCallbackAdapter());
                        adModule.addLifecycleListener(adLoadListener);
                        adModule.updateConfig(new AdConfigCallback() {
                            @Override
                            public void configure(AdConfiguration adConfiguration) {
                                adConfiguration.setBannerParams(AdConstants.coinDoubleBannerParams());
                                // Writes the switch value held at this moment into the config, so
                                // a later loadAd that turns it off only affects the config if
                                // configure runs again.
                                adConfiguration.setAbOpen(abSwitchOn);
                                adConfiguration.setCacheEnabled(true);
                                adConfiguration.setPreloadEnabled(true);

                                // Asks for one ad with deep links allowed, an express view 290
                                // wide with height 0, and images of 600 by 150 (a 4:1 strip).
                                AdSlot adSlot = new AdSlot
                                        .Builder()
                                        .setSupportDeepLink(true)
                                        .setAdCount(1)
                                        .setExpressViewAcceptedSize(290, 0)
                                        .setImageAcceptedSize(600, 150)
                                        .build();
                                TouTiaoAdCfg toutiao = new TouTiaoAdCfg(adSlot);
                                toutiao.setUseBannerAdExpress(true);
                                adConfiguration.setTouTiaoConfig(toutiao);
                            }
                        });
                        AdRequestConfig adRequestConfig = new AdRequestConfig();
                        // Each module gets its own requestor wrapping a fresh default
                        // AdRequestConfig.
                        adModule.setRequestor(new AdRequestWrapper(adRequestConfig));
                    }

                    
                    public void onModuleRelease(AdModule adModule) {
                    }
                });
    }

    public void loadAd(Activity activity) {
        // When the switch comes back off, the method returns before any load request, so showAd
        // later finds nothing unless an ad was loaded earlier.
        abSwitchOn = AdSwitch.isAdEnabled("net_profit_switch", adManager, abSwitchOn);
        if (!abSwitchOn) {
            DebugLog.info("CoinDoubleBannerAd", "ab开关为关，不加载广告");
            return;
        }
        AdManager.getInstance().loadModule(1027, activity);
    }

    public boolean showAd(final ViewGroup container, ViewGroup.LayoutParams layoutParams) {

        // Null when nothing has loaded for module 1027, in which case the method returns false and
        // leaves the container untouched.
        final AdSource source = AdManager.getInstance().getAd(1027);

        if (source != null && container != null) {
            // The container is cleared before the type is checked, so an ad of an unknown type
            // still empties it and the method returns false.
            container.removeAllViews();
            // Type 105 and type 114 are both shown directly as SDK banners; 114 ignores
            // layoutParams.
            if (source.getType() == 105) {
                DebugLog.debug("CoinDoubleBannerAd", "展示广告头条banner广告");
                return ((BannerAdInfo) source).showIn(container, layoutParams);
            } else if (source.getType() == 114) {
                DebugLog.debug("CoinDoubleBannerAd", "展示广点通banner广告");
                return ((GdtBannerSource) source).showIn(container);
            } else if (source.getType() == 101) {

                DebugLog.debug("CoinDoubleBannerAd", "展示广告头条信息流仿Banner广告");
                source.setDestroyed(true);

                // A container that is itself a CoinDoubleFlowAdView is reused; otherwise a new one
                // built on the application context is added inside the container.
                final CoinDoubleFlowAdView coinDoubleFlowAdView = container instanceof CoinDoubleFlowAdView ?
                        (CoinDoubleFlowAdView) container : new CoinDoubleFlowAdView(CoolKeyboardApplication.getAppContext());
                if (!(container instanceof CoinDoubleFlowAdView)) {
                    container.addView(coinDoubleFlowAdView);
                }

                // On close, the source is told first, then the module's ads are released, then the
                // container is emptied, so a following showAd finds no stale view.
                if (coinDoubleFlowAdView.bindAd(source, new AdCloseListener() {
                    @Override
                    public void onClickClose() {
                        source.notifyClosed();
                        CoinDoubleBannerAd.this.releaseAd();
                        container.removeAllViews();
                    }
                })) {
                    // The close-area ratio is applied only after a successful bind; a failed bind
                    // returns false without it.
                    applyCloseRatio(coinDoubleFlowAdView);
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Reads A/B config 846 under "toggle_info_flow"; for example "30" calls setCloseRatio(30). An
     * empty value is ignored, and a non-integer such as "3x" is printed and dropped, leaving the
     * view's ratio unchanged.
     */
    private void applyCloseRatio(CloseRatioReceiver closeRatioReceiver) {
        if (closeRatioReceiver != null) {
            String abAfterRatio = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext())
                    .getValue(846, "toggle_info_flow");
            if (!TextUtils.isEmpty(abAfterRatio)) {
                DebugLog.debug("CoinDoubleBannerAd", "拿到Banner关闭按钮点击区域比例：" + abAfterRatio);

                try {
                    closeRatioReceiver.setCloseRatio(Integer.valueOf(abAfterRatio));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A null listener is ignored; adManager is the module returned by initModule in the
     * constructor.
     */
    public void addAdListener(AdLifeCycle adLifeCycle){
        if(adLifeCycle != null){
            adManager.addLifecycleListener(adLifeCycle);
        }
    }

    public void removeAdListener(AdLifeCycle adLifeCycle){
        if(adLifeCycle != null){
            adManager.removeLifecycleListener(adLifeCycle);
        }
    }

    /**
     * Frees the loaded ads of module 1027 but keeps the module registered, so loadAd can fetch
     * again.
     */
    public void releaseAd() {
        AdManager.getInstance().releaseAds(1027);
    }

    /**
     * After this, the module is gone and the next getInstance call builds a new object that
     * registers 1027 again.
     */
    public void destroy(){
        AdManager.getInstance().destroyModule(1027);
        instance = null;
    }
}
