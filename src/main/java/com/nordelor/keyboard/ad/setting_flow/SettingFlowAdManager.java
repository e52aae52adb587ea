/*
 * Manages the settings-page native feed ad as a lazily built singleton. It registers ad module
 * 1015 with AdManager and configures it, with caching on, when the module is created. getView is
 * called once per list row: it reuses or creates a SettingFlowAdView, takes an AdSource for the
 * row's channel id from a per-channel cache or from AdManager, and binds it with a close callback.
 * Sources of type 101 or 121 are cached per channel and reported shown once, while the show
 * statistics run on every bind. A close clears both the channel cache and the module's pool, and
 * destroy detaches the listener, destroys the module and drops the singleton.
 */
package com.nordelor.keyboard.ad.setting_flow;

import android.util.SparseArray;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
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
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.statistic.CameraStatistic;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * 设置页信息流广告管理类
 */
public class SettingFlowAdManager {

    private AdModule adLoader;
    private static SettingFlowAdManager instance;

    private final int slotId = 1015;
    /**
     * Nothing in this class assigns it after declaration, so it stays true for both getView's
     * check and setAbOpen.
     */
    private boolean adEnabled = true; // 广告模息接口是否开启标识

    /**
     * Maps a channel id to the AdSource shown for it, so rebinding a row of the same channel
     * reuses that ad instead of taking a new one from AdManager. Only types 101 and 121 are
     * stored, and removeAd empties it.
     */
    private SparseArray<AdSource> adCache = new SparseArray<>();

    private AdLoadListener adListener;

    private SettingFlowAdManager() {
        adListener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int i, String s, AdConfiguration adConfiguration) {
                if (i == 1) {
                    DebugLog.debug("SettingFlowAdMgr", "开始请求设置页原生信息流广告");
                }
            }

            @Override
            public void onAdLoaded(int i, AdSource adSource, boolean isPreLoading,
                          AdConfiguration adConfiguration) {
                if (!isPreLoading) {
                    DebugLog.debug("SettingFlowAdMgr", "设置页原生信息流广告请求成功：" + adSource);
                }
            }

            @Override
            public void onAdLoadFailed(int i, String s, AdConfiguration adConfiguration) {
                DebugLog.debug("SettingFlowAdMgr", "设置页原生信息流广告请求失败，原因：" + s);
            }

            @Override
            public void onAdClosed(AdConfiguration adConfiguration, AdSource adSource) {
                DebugLog.debug("SettingFlowAdMgr", "设置页原生信息流广告关闭");
                // A close drops every cached channel ad and the module's pool, so each channel
                // fetches and reports a new ad; logDisabled then only writes a warning.
                SettingFlowAdManager.this.removeAd();
                SettingFlowAdManager.this.logDisabled();
            }

            @Override
            public void onAdClicked(AdConfiguration adConfiguration, AdSource adSource) {
                DebugLog.debug("SettingFlowAdMgr", "设置页原生信息流广告被点击");
                // 首次点击统计后重置标记
                boolean isFirstClick = GeneralPreferences.getInstance().isFirstCamSettingFlowClick();
                CameraStatistic.uploadAdClick(isFirstClick, adSource.getType());
                if (isFirstClick) {
                    GeneralPreferences.getInstance().setFirstCamSettingFlowClick(false);
                }
            }
        };
        // Runs after adListener is assigned, so onCreated registers a non-null listener even if it
        // is called during initModule.
        initAdModule();
    }

    public static SettingFlowAdManager getInstance() {
        if (instance == null) {
            synchronized (SettingFlowAdManager.class) {
                if (instance == null) {
                    instance = new SettingFlowAdManager();
                }
            }
        }
        return instance;
    }

    private void initAdModule() {
        // Module id 1015 with ad id 8473.
        adLoader = loadAd(1015,
                8473);
    }

    /**
     * @param moduleId 广告模块id
     * @param adId     广告位id
     */
    private AdModule loadAd(int moduleId, int adId) {
        return AdManager.getInstance().initModule(moduleId, adId,
                new AdLoadCallback() {
                    @Override
                    public void onCreated(AdModule adModule) {
                        adModule.addLifecycleListener(new AdCallbackAdapter());
                        adModule.addLifecycleListener(adListener);
                        adModule.updateConfig(new AdConfigCallback() {
                            @Override
                            public void configure(
                                    AdConfiguration adConfiguration) {
                                adConfiguration
                                        .setVirtualId
                                                (AdConstants.getSettingFlowVirtualId());
                                adConfiguration.setAbOpen(adEnabled);
                                adConfiguration.setPreloadEnabled(true);
                                adConfiguration.setCacheEnabled(true);
                                // The show report marks the ad used: it is not served again but stays
                                // in the pool, where its click and close events are looked up.
                                adConfiguration.setShowEnforceInvalid(true);

                                // Asks for one ad with 640x320 images and a 600x200 express view;
                                // the GdtAdCfg below is set to native express.
                                TouTiaoAdCfg touTiaoAdCfg = new TouTiaoAdCfg(
                                        new AdSlot.Builder()
                                                .setSupportDeepLink(true)
                                                .setImageAcceptedSize(640,
                                                        320)
                                                .setExpressViewAcceptedSize(600, 200)
                                                .setAdCount(1).build());
                                adConfiguration.setTouTiaoConfig(touTiaoAdCfg);

                                GdtAdCfg gdtAdCfg = new GdtAdCfg();
                                gdtAdCfg.setUseNativeAdExpress(true);
                                adConfiguration.setGdtConfig(gdtAdCfg);
                            }
                        });

                        AdRequestConfig adRequestConfig = new AdRequestConfig();
                        AdRequestWrapper adRequestWrapper = new AdRequestWrapper(
                                adRequestConfig);
                        adModule.setRequestor(adRequestWrapper);
                    }

                    
                    public void onModuleReleased(AdModule adModule) {

                    }
                });
    }

    /**
     * Only writes a warning log; it changes no state.
     */
    public void logDisabled() {
        DebugLog.warn("SettingFlowAdMgr", "设置页信息流广告未启用");
    }

    /**
     * Detaches the listener before the module is destroyed, then clears instance so the next
     * getInstance builds a new module.
     */
    public void destroy() {
        adLoader.removeLifecycleListener(adListener);
        adListener = null;
        AdManager.getInstance().destroyModule(1015);
        instance = null;
    }


    /**
     * 返回一个信息流项View
     *
     * @param convertView 旧View
     * @param position    设置页条目
     * @param channelId   第几个频道
     */
    public View getView(View convertView, final int position, int channelId) {
        // Returns null only when adEnabled is false. Otherwise it always returns a view, which
        // hides itself when no ad is found.
        if (!adEnabled) {
            return null;
        }
        SettingFlowAdView adView;
        // A recycled row view is reused only if it is a SettingFlowAdView; anything else is
        // ignored and a new view is built.
        if (convertView instanceof SettingFlowAdView) {
            adView = (SettingFlowAdView) convertView;
        } else {
            adView = new SettingFlowAdView(CoolKeyboardApplication.getAppContext());
        }

        final AdSource adSource;
        // Example: on the first call for channel 2 the cache is empty, so a type 101 ad from
        // AdManager is stored under 2 and reported shown. The next call for channel 2 gets it from
        // the cache. An ad of another type is bound but not cached, so each call for that channel
        // takes a new one from AdManager.
        AdSource temp = adCache.get(channelId);
        if (temp == null) {
            temp = AdManager.getInstance()
                    .getAd(1015);
            if (temp != null && (temp.getType() == 101
                    || temp.getType() == 121)) {
                adCache.put(channelId, temp);
                // The show report is sent once, when the ad is first cached for a channel, and
                // marks it used; rebinding from the cache does not report again.
                temp.notifyShown(); //广告对象展示上报
            }
        }
        adSource = temp;
        // Unlike notifyShown, the show statistics run on every bind, including cache hits; with a
        // null source nothing happens.
        onShown(temp);
        DebugLog.debug("SettingFlowAdMgr", "显示信息流广告：" + temp);
        // bindAd replaces the view's listener each time, so the close icon notifies the source
        // from the most recent bind.
        adView.bindAd(temp, position, new SettingFlowAdView.OnCloseListener() {
            @Override
            public void onClose(int position) {
                if (adSource != null) {
                    adSource.notifyClosed();
                }
            }
        });
        return adView;
    }

    private void onShown(AdSource adSource) {
        if (adSource != null) {
            // 首次展示统计后重置标记
            boolean isFirstShow = GeneralPreferences.getInstance().isFirstCamSettingFlowShow();
            // The preference flag marks only the first show ever as first; it is written false
            // after that.
            CameraStatistic.uploadAdShow(isFirstShow, adSource.getType());
            if (isFirstShow) {
                GeneralPreferences.getInstance().setFirstCamSettingFlowShow(false);
            }
            DebugLog.debug("SettingFlowAdMgr", "设置页信息流展示");
        }
    }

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
     * Clears the channel cache first, then the module's pool; afterwards each channel fetches a
     * new ad and reports it shown again.
     */
    public void removeAd() {
        adCache.clear();
        AdManager.getInstance().clearAds(1015);
    }

}
