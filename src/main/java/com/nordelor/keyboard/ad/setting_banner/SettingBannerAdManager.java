/*
 * Manages the settings-page banner ad as a lazily built singleton. Construction registers ad
 * module 1016 with AdManager, and that module's one-time configuration runs in its onCreated
 * callback. requestAd checks the ad switch, may override the virtual id, and then asks AdManager
 * to load the module for an Activity. showAd takes the AdSource held for 1016, puts it into a
 * SettingBannerImitateView or a CustomBannerAdView depending on its type, reports the show and
 * applies an A/B close-area ratio. When the shared listener sees a close, it broadcasts a local
 * intent for registered receivers and clears the module's ads; destroy tears the module down and
 * drops the singleton.
 */
package com.nordelor.keyboard.ad.setting_banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdCloseListener;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.virtualid.VirtualAdIdResolver;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.statistic.CameraStatistic;
import com.nordelor.keyboard.statistics.BannerStatistics;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * 设置页Banner广告管理类
 */
public class SettingBannerAdManager {

    /**
     * Module returned by AdManager.initModule. Listener registration and config updates in
     * requestAd, addLifeCycle, removeLifeCycle and destroy all go through it, so it must be set
     * first, which the constructor does.
     */
    private AdModule adLoader;
    private static SettingBannerAdManager instance;
    /**
     * Gate for the three-argument showAd: while it is true that call returns false without
     * showing, and setShowEnabled writes its inverse.
     */
    private boolean loading; // 广告正在展示标识

    private final int slotId = 1016;
    /**
     * Starts true and is replaced by requestAd with the result of AdSwitch. The module's config
     * callback reads it when configure runs and passes it to setAbOpen.
     */
    private boolean adEnabled = true; // 广告模息接口是否开启标识

    /**
     * This in-memory flag lives only as long as this instance; after destroy, the next getInstance
     * starts it at true again, unlike the GeneralPreferences flag used beside it.
     */
    private boolean firstShow = true; // 是否第一次展示Banner广告

    /**
     * Per-instance, like firstShow; it is cleared after the first click is reported to
     * BannerStatistics.
     */
    private boolean firstClick = true; // 是否第一次点击Banner广告

    private AdLoadListener adListener;

    private SettingBannerAdManager() {
        // Shared lifecycle listener for module 1016: it logs load events, routes closes to onClose
        // and does click reporting.
        adListener = new AdLoadListener() {
            @Override public void onAdLoadStart(int i, String s, AdConfiguration
                    adConfiguration) {
                // Logs only when the first argument is 1; any other value passes silently.
                if (i == 1) {
                    DebugLog.debug("SettingBannerAd", "开始请求设置页Banner广告");
                }
            }

            @Override
            public void onAdLoaded(int i, AdSource adSource, boolean isPreLoading, AdConfiguration adConfiguration) {
                if (!isPreLoading) {
                    DebugLog.debug("SettingBannerAd", "设置页Banner广告请求成功：" + adSource);
                }
            }

            @Override public void onAdLoadFailed(int i, String s, AdConfiguration adConfiguration) {
                DebugLog.debug("SettingBannerAd", "设置页Banner广告请求失败，原因：" + s);
            }

            @Override
            public void onAdClosed(AdConfiguration adConfiguration, AdSource adSource) {
                onClose();
            }

            @Override
            public void onAdClicked(AdConfiguration adConfiguration, AdSource adSource) {
                DebugLog.debug("SettingBannerAd", "设置页Banner广告被点击");
                // A click sends two reports: BannerStatistics gets the per-instance flag, and
                // CameraStatistic gets the preference flag, which is written false the first time
                // it is read as true.
                BannerStatistics.uploadBannerClick(firstClick);
                // 首次点击统计后重置标记
                boolean isFirstClick = GeneralPreferences.getInstance().isFirstCamSettingBannerClick();
                CameraStatistic.uploadAdClick(isFirstClick, adSource.getType());
                if (isFirstClick) {
                    GeneralPreferences.getInstance().setFirstCamSettingBannerClick(false);
                }
                // A click also ends the ad: notifyClosed is called on the source, as the close
                // button does.
                adSource.notifyClosed();
                if (firstClick) {
                    firstClick = false;
                }
            }
        };
        // Module setup runs after adListener is assigned; in the reverse order, an onCreated that
        // ran during initModule would register a null listener.
        initAdModule();
    }

    /**
     * Builds the single instance on first use. After destroy clears the field, the next call
     * constructs a new instance, which registers a new module.
     */
    public static SettingBannerAdManager getInstance() {
        if (instance == null) {
            synchronized (SettingBannerAdManager.class) {
                if (instance == null) {
                    instance = new SettingBannerAdManager();
                }
            }
        }
        return instance;
    }


    /**
     * 设置页Banner使用的是广告关闭那么其他位置的banner广也要关闭
     */
    private void onClose() {
        sendAdClosedBroadcast();
        // With module 1016's ads cleared, showAd finds no AdSource and returns false until another
        // load succeeds.
        removeAd();
        DebugLog.debug("SettingBannerAd", "设置页Banner广告关闭");
    }

    private void initAdModule() {
        // Module id 1016 and ad id 8474. requestAd compares the resolved virtual id against the
        // same 8474.
        adLoader = loadAd(1016,
                8474);
    }

    private AdModule loadAd(int moduleId, int adId) {
        // onCreated receives the new module and does all of its setup: the lifecycle listeners,
        // the configuration and the request wrapper.
        return AdManager.getInstance().initModule(moduleId, adId,
                new AdLoadCallback() {
                    @Override
                    public void onCreated(AdModule adModule) {
                        // An AdCallbackAdapter is added before adListener, so both are registered
                        // on the module.
                        adModule.addLifecycleListener(new AdCallbackAdapter());
                        adModule.addLifecycleListener(adListener);
                        adModule.updateConfig(new AdConfigCallback() {
                            @Override
                            public void configure(
                                    AdConfiguration adConfiguration) {
                                adConfiguration
                                        .setVirtualId(AdConstants.getSettingBannerVirtualId());
                                // Reads adEnabled at the moment configure runs, so whatever
                                // requestAd has stored by then is what the configuration gets.
                                adConfiguration.setAbOpen(adEnabled);
                                adConfiguration.setPreloadEnabled(true);
                                // Preloading is on and caching is off for the banner, while the
                                // feed module turns its cache on.
                                adConfiguration.setCacheEnabled(false);

                                // The screen width, converted by ScreenUtil.pxToDp, becomes the
                                // accepted express-view width, and the height is given as 0.
                                int screenWidth = ScreenUtil.pxToDp(ScreenUtil.getScreenWidth(CoolKeyboardApplication.getAppContext()));
                                // 头条渠道配置
                                TouTiaoAdCfg touTiaoAdCfg = new TouTiaoAdCfg
                                        (new AdSlot.Builder()
                                                .setSupportDeepLink(true)
                                                .setAdCount(1)
                                                .setExpressViewAcceptedSize
                                                        (screenWidth, 0)
                                                .setImageAcceptedSize(600,
                                                        150)
                                                .build());
                                touTiaoAdCfg
                                        .setUseBannerAdExpress(true);
                                adConfiguration.setTouTiaoConfig(touTiaoAdCfg);
                            }
                        });

                        // The module gets a request wrapper built from a default AdRequestConfig.
                        AdRequestConfig adRequestConfig = new AdRequestConfig();
                        AdRequestWrapper adRequestWrapper = new AdRequestWrapper(
                                adRequestConfig);
                        adModule.setRequestor(adRequestWrapper);
                    }

                    
                    // Nothing happens on release; listener removal and module teardown are done in
                    // destroy.
                    public void onModuleReleased(AdModule adModule) {

                    }
                });
    }

    public void requestAd(Activity activity) {
        // AdSwitch gets the module and the current value, and its result replaces adEnabled. While
        // the result is false, requestAd returns before any load, and only a later AdSwitch result
        // can turn it back on.
        adEnabled = AdSwitch.isAdEnabled(adLoader, adEnabled);
        //如果开关关闭的时候不加载
        if (!adEnabled) {
            DebugLog.warn("SettingBannerAd", "ab开关为关，不加载广告");
            return;
        }

        // 虚拟ID命中
        final int virtualId = VirtualAdIdResolver.getVirtualId("SettingBannerAd",
                "set_banner", 8474);
        // The config is updated only when the resolved id differs from 8474, the ad id given to
        // initModule. For example, a resolved 8474 keeps the virtual id set in onCreated, while
        // 9000 would replace it.
        if (virtualId != 8474) {
            adLoader.updateConfig(new AdConfigCallback() {
                @Override
                public void configure(AdConfiguration adConfiguration) {
                    DebugLog.debug("SettingBannerAd", "更新虚拟ID：" + virtualId);
                    adConfiguration.setVirtualId(virtualId);
                }
            });
        }

        DebugLog.debug("SettingBannerAd", "加载广告: virtualId = " + virtualId);

        // The load is requested by module id through AdManager, not through adLoader.
        AdManager.getInstance().loadModule(1016, activity);
    }

    /**
     * One-shot gate around the two-argument showAd. With loading false, it sets loading true and
     * shows. With loading true, it returns false and clears the flag unless from is 2. For
     * example, two calls with from 1 while loading: the first returns false and clears the flag,
     * and the second shows.
     */
    public boolean showAd(ViewGroup viewGroup, ViewGroup.LayoutParams params,
                     int from) {
        if (loading) {
            if (from != 2) {
                loading = false;
            }
            return false;
        }
        loading = true;
        return showAd(viewGroup, params);
    }

    /**
     * The argument is stored inverted: true clears loading so the next gated showAd can show, and
     * false blocks it.
     */
    public void setShowEnabled(boolean loading) {
        this.loading = !loading;
    }

    /**
     * Reuses the container if it is already the right view type; otherwise it clears the container
     * and adds a new ad view with params (or full width). Returns false when no ad is cached for 1016.
     */
    public boolean showAd(ViewGroup container, ViewGroup.LayoutParams params) {
        // Takes whatever ad AdManager holds for module 1016. Null means nothing is held yet, or
        // removeAd has cleared it.
        final AdSource adSource = AdManager.getInstance()
                .getAd(1016);
        if (adSource == null) {
            return false;
        }
        // The close button only notifies the source; clearing the ads and the close broadcast
        // happen in onAdClosed through onClose.
        AdCloseListener adCloseListener = new AdCloseListener() {
            @Override
            public void onClickClose() {
                adSource.notifyClosed();
            }
        };

        CloseRatioReceiver customAdView;
        // The screens pass no params: the ad view then spans the container's width.
        ViewGroup.LayoutParams viewParams = params != null ? params
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container is emptied before either branch runs, including when the container itself
        // becomes the ad view, in which case it is not added to itself.
        container.removeAllViews();
        boolean isSuccess;
        // Type 101 goes to a SettingBannerImitateView, and the source is first marked destroyed.
        // Every other type goes to a CustomBannerAdView, which also receives the caller's params,
        // possibly null.
        if (adSource.getType() == 101) {
            adSource.setDestroyed(true);
            if (container instanceof SettingBannerImitateView) {
                customAdView = (SettingBannerImitateView) container;
            } else {
                customAdView = new SettingBannerImitateView(CoolKeyboardApplication.getAppContext());
                container.addView((View) customAdView, viewParams);
            }
            isSuccess = ((SettingBannerImitateView) customAdView).showAd
                    (adSource, adCloseListener);
        } else {
            if (container instanceof CustomBannerAdView) {
                customAdView = (CustomBannerAdView) container;
            } else {
                customAdView = new CustomBannerAdView(CoolKeyboardApplication.getAppContext());
                container.addView((View) customAdView, viewParams);
            }
            isSuccess = ((CustomBannerAdView) customAdView).showAd
                    (adSource,
                            params, adCloseListener);
        }

        // The show report, the close-ratio test and the show statistics run only when the view
        // reports success.
        if (isSuccess) {
            //广告对象展示上报
            adSource.notifyShown();
            applyCloseRatio(customAdView);
            onShown(adSource);
        }

        return isSuccess;
    }

    /**
     * 对关闭按钮占据的可点击区域比例实行AB测试
     */
    private void applyCloseRatio(CloseRatioReceiver customAdView) {
        AbTestManager abTest = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext());
        // Experiment 846 with key setting_bottom_banner is read as a string. An empty result
        // leaves the view's ratio as it was. A value like "30" sets 30. A value like "30%" throws
        // NumberFormatException, which is caught, so the ratio is again left unchanged.
        String result = abTest.getString(846, "setting_bottom_banner");
        if (!TextUtils.isEmpty(result)) {
            DebugLog.debug("SettingBannerAd", "拿到设置页底部Banner关闭按钮点击区域比例：" + result);

            try {
                customAdView.setCloseRatio(Integer.valueOf(result));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void onShown(AdSource adSource) {
        // BannerStatistics gets the per-instance flag, which is then cleared, so only the first
        // successful show after each new instance reports true.
        BannerStatistics.uploadBannerShow(firstShow);
        if (firstShow) {
            firstShow = false;
        }
        // 首次展示统计后重置标记
        boolean isFirstShow = GeneralPreferences.getInstance().isFirstCamSettingBannerShow();
        CameraStatistic.uploadAdShow(isFirstShow, adSource.getType());
        if (isFirstShow) {
            GeneralPreferences.getInstance().setFirstCamSettingBannerShow(false);
        }
        DebugLog.debug("SettingBannerAd", "设置页Banner广告展示" + adSource);
    }

    /**
     * Extra listeners join adListener on the same module; null is ignored.
     */
    public void addLifeCycle(AdLifeCycle adLifeCycle) {
        if (adLifeCycle != null) {
            adLoader.addLifecycleListener(adLifeCycle);
        }
    }

    public void removeLifeCycle(AdLifeCycle adLifeCycle) {
        if (adLifeCycle != null) {
            adLoader.removeLifecycleListener(adLifeCycle);
        }
    }

    /**
     * Also called on close, so after it the banner shows again only once another load succeeds.
     */
    public void removeAd() {
        AdManager.getInstance().clearAds(1016);
    }

    /**
     * The listener is detached before the module is destroyed, and instance is cleared so the next
     * getInstance builds a fresh module. Any reference kept to this object still points at the
     * destroyed module, and its adListener is null.
     */
    public void destroy() {
        adLoader.removeLifecycleListener(adListener);
        adListener = null;
        AdManager.getInstance().destroyModule(1016);
        instance = null;
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers registered in this app
     * process.
     */
    private void sendAdClosedBroadcast() {
        Context context = CoolKeyboardApplication.getAppContext();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(new Intent("action_setting_banner_ad_closed"));
    }

    /**
     * Registers on the application context's LocalBroadcastManager; unregisterAdClosedReceiver
     * must use that same manager to remove the receiver.
     */
    public void registerAdClosedReceiver(BroadcastReceiver receiver) {
        Context context = CoolKeyboardApplication.getAppContext();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter("action_setting_banner_ad_closed");
        bm.registerReceiver(receiver, intentFilter);
    }

    public void unregisterAdClosedReceiver(BroadcastReceiver receiver) {
        Context context = CoolKeyboardApplication.getAppContext();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.unregisterReceiver(receiver);
    }
}
