/*
 * A lazily created singleton that registers ad module 1028, bound to position 8559, with AdManager
 * when it is constructed. Once the module exists, it is given listeners, a cached and preloaded
 * banner configuration, a bytedance express-banner AdSlot with a 600 by 400 image size, and a
 * requestor. loadAd loads only while the "net_profit_switch" gate is on. showAd picks how to draw
 * the loaded ad from its type code, and for feed ads wraps it in a ReceiveFlowAdView with close
 * handling. abSwitchOn is written by loadAd and read by the configure callback. destroy removes
 * the module and the singleton.
 */
package com.nordelor.keyboard.ad.coin_receive_ad;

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
 * 领取金币Banner广告
 */
public class CoinReceiveBannerAd {

    /**
     * Position id handed to initModule; all later AdManager calls name the module by 1028 instead.
     */
    private int adPositionId = 8559;
    private AdModule adManager;
    private static CoinReceiveBannerAd instance;
    /**
     * Defaults to true until the first loadAd replaces it with the switch result.
     */
    private boolean abSwitchOn = true;

    public CoinReceiveBannerAd() {
        setupAd();
    }

    /**
     * The second null check inside the lock keeps two racing callers from each building an
     * instance and registering module 1028 twice.
     */
    public static CoinReceiveBannerAd getInstance() {
        if (instance == null) {
            synchronized (CoinReceiveBannerAd.class) {
                if (instance == null) {
                    instance = new CoinReceiveBannerAd();
                }
            }
        }
        return instance;
    }

    private void setupAd() {
        AdLoadListener adLoadListener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int logicType, String adConfigRequestId, AdConfiguration adConfiguration) {
                // Starts with logicType 1 are logged; any other logic type starts without a log
                // line.
                if (logicType == 1) {
                    DebugLog.debug("CoinReceiveBannerAd", "开始请求Banner广告");
                }
            }

            @Override
            public void onAdLoaded(int logicType, AdSource response, boolean fromCache, AdConfiguration adConfiguration) {
                // Cache hits are not logged; only ads fetched fresh appear.
                if (!fromCache) {
                    DebugLog.debug("CoinReceiveBannerAd", "Banner广告请求成功：" + response);
                }
            }

            @Override
            public void onAdLoadFailed(int logicType, String adConfigRequestId, AdConfiguration adConfiguration) {
                // The logged value after the colon is the config request id.
                DebugLog.debug("CoinReceiveBannerAd", "Banner广告请求失败，原因：" + adConfigRequestId);
            }

            @Override
            public void onAdClosed(AdConfiguration adConfiguration, AdSource response) {
                DebugLog.debug("CoinReceiveBannerAd", "Banner广告关闭");
            }

            @Override
            public void onAdClicked(AdConfiguration adConfiguration, AdSource response) {
                DebugLog.debug("CoinReceiveBannerAd", "Banner广告被点击");
            }
        };


        // adManager holds the returned module for listener changes; the other calls go through
        // AdManager with id 1028.
        adManager = AdManager.getInstance().initModule(1028,
                adPositionId, new AdLoadCallback() {
                    @Override
                    public void onCreated(AdModule adModule) {
                        adModule.addLifecycleListener(new AdCallbackAdapter());
                        adModule.addLifecycleListener(adLoadListener);
                        adModule.updateConfig(new AdConfigCallback() {
                            @Override
                            public void configure(AdConfiguration adConfiguration) {
                                adConfiguration.setBannerParams(AdConstants.coinReceiveBannerParams());
                                // Copies the switch value at the time configure runs into the
                                // config.
                                adConfiguration.setAbOpen(abSwitchOn);

                                adConfiguration.setCacheEnabled(true);
                                adConfiguration.setPreloadEnabled(true);

                                // One ad, deep links allowed, express width 290 with height 0, and
                                // images of 600 by 400 (3:2), which is taller than the 600 by 150
                                // used by the coin-double banner.
                                AdSlot adSlot = new AdSlot
                                        .Builder()
                                        .setSupportDeepLink(true)
                                        .setAdCount(1)
                                        .setExpressViewAcceptedSize(290, 0)
                                        .setImageAcceptedSize(600, 400)
                                        .build();
                                TouTiaoAdCfg toutiao = new TouTiaoAdCfg(adSlot);
                                toutiao.setUseBannerAdExpress(true);
                                adConfiguration.setTouTiaoConfig(toutiao);
                            }
                        });
                        AdRequestConfig adRequestConfig = new AdRequestConfig();
                        // A fresh default AdRequestConfig is wrapped as this module's requestor.
                        adModule.setRequestor(new AdRequestWrapper(adRequestConfig));
                    }

                    
                    public void onModuleRelease(AdModule adModule) {

                    }
                });
    }

    public void loadAd(Activity activity) {
        // A false result stops the method before the load request, so no new ad is requested for
        // 1028.
        abSwitchOn = AdSwitch.isAdEnabled("net_profit_switch", adManager, abSwitchOn);
        if (!abSwitchOn) {
            DebugLog.info("CoinReceiveBannerAd", "ab开关为关，不加载广告");
            return;
        }
        AdManager.getInstance().loadModule(1028, activity);
    }

    public boolean showAd(final ViewGroup container, ViewGroup.LayoutParams layoutParams) {

        // Null when no ad is loaded for 1028; then false is returned and the container is left as
        // it was.
        final AdSource source = AdManager.getInstance().getAd(1028);

        if (source != null && container != null) {
            // The container is emptied before the type is checked, so an ad of an unrecognised
            // type still clears it and returns false.
            container.removeAllViews();
            // Type 105 is drawn as an SDK banner with the given layoutParams; type 114 is drawn
            // without them.
            if (source.getType() == 105) {
                DebugLog.debug("CoinReceiveBannerAd", "展示广告穿山甲banner广告");
                return ((BannerAdInfo) source).showIn(container, layoutParams);
            } else if (source.getType() == 114) {
                DebugLog.debug("CoinReceiveBannerAd", "展示广点通banner广告");
                return ((GdtBannerSource) source).showIn(container);
            } else if (source.getType() == 101) {

                DebugLog.debug("CoinReceiveBannerAd", "展示穿山甲信息流仿banner广告");
                source.setDestroyed(true);

                // A container that is already a ReceiveFlowAdView is used directly; any other
                // container gets a new one built on the application context added as its child.
                final ReceiveFlowAdView flowAdView = container instanceof ReceiveFlowAdView ?
                        (ReceiveFlowAdView) container : new ReceiveFlowAdView(CoolKeyboardApplication.getAppContext());
                if (!(container instanceof ReceiveFlowAdView)) {
                    container.addView(flowAdView);
                }

                // The close listener notifies the source, releases module 1028's ads and clears
                // the container, in that order.
                if (flowAdView.showAd(source, new AdCloseListener() {
                    @Override
                    public void onClickClose() {
                        source.notifyClosed();
                        CoinReceiveBannerAd.this.releaseAd();
                        container.removeAllViews();
                    }
                })) {
                    // The ratio is applied only when showAd on the flow view succeeds; a failure
                    // falls through to the final false.
                    applyCloseRatio(flowAdView);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Takes the value of "toggle_info_flow" from A/B config 846; "25" gives setCloseRatio(25), an
     * empty value does nothing, and a non-numeric value is printed and skipped.
     */
    private void applyCloseRatio(CloseRatioReceiver closeRatioReceiver) {
        if (closeRatioReceiver != null) {
            String abAfterRatio = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getValue(846, "toggle_info_flow");
            if (!TextUtils.isEmpty(abAfterRatio)) {
                DebugLog.debug("CoinReceiveBannerAd", "拿到Banner关闭按钮点击区域比例：" + abAfterRatio);

                try {
                    closeRatioReceiver.setCloseRatio(Integer.valueOf(abAfterRatio));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Null is ignored; listeners are attached to the module created in the constructor.
     */
    public void addAdListener(AdLifeCycle adLifeCycle) {
        if (adLifeCycle != null) {
            adManager.addLifecycleListener(adLifeCycle);
        }
    }

    public void removeAdListener(AdLifeCycle adLifeCycle) {
        if (adLifeCycle != null) {
            adManager.removeLifecycleListener(adLifeCycle);
        }
    }

    /**
     * Releases the loaded ads but keeps module 1028 registered for later loads.
     */
    public void releaseAd() {
        AdManager.getInstance().releaseAds(1028);
    }

    /**
     * Removes the module and clears the singleton, so getInstance afterwards creates and registers
     * a new one.
     */
    public void destroy() {
        AdManager.getInstance().destroyModule(1028);
        instance = null;
    }
}
