/*
 * Keeps one shared manager that sets up ad module 1006 at slot 8426, loads it on demand, and hands
 * out ad views for the rows of a theme list. Construction registers a load listener and a
 * configuration callback with AdManager. loadAd checks the switch and asks AdManager to load, and
 * a successful load sends the local broadcast "action_theme_flow_ad_loaded" to receivers
 * registered here. getAdView pulls an ad once per row and caches it by row, so a recycled view
 * shows the same ad again. clearCache drops that cache and releases the module's ads.
 */
package com.nordelor.keyboard.ad.theme_flow;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.cs.bd.receiver.BootBroadcastReceiver;

/**
 * 主题信息流广告管理，单例
 * 流程：调用loadAd加载广告，广告加载完成后发送本地广播
 */
public class FlowAdManager {
    /**
     * Slot position passed to initModule together with module id 1006; it is read only once,
     * during construction.
     */
    private int adSlotPosition = 8426;
    // ab开关
    private boolean abEnabled = true;
    // 按行缓存已绑定的广告
    SparseArray<AdSource> adCache = new SparseArray<>();
    /**
     * Taken from CoolKeyboardApplication.getAppContext() in the constructor and used for local
     * broadcasts and for creating new FlowAdView instances.
     */
    private Context context;

    private static FlowAdManager instance;

    /**
     * Private, so getInstance is the only way in. Setting up the loader here means the module is
     * registered before the first loadAd call can reach AdManager.
     */
    private FlowAdManager() {
        this.context = CoolKeyboardApplication.getAppContext();
        setupAdLoader();
    }

    /**
     * Creates the instance lazily with a null check, a lock on the class, and a second null check
     * inside the lock, so two threads that both pass the first test still build only one manager.
     */
    public static FlowAdManager getInstance() {
        if (instance == null) {
            synchronized (FlowAdManager.class) {
                if (instance == null) {
                    instance = new FlowAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置广告加载
     */
    private void setupAdLoader() {
        // This listener is added to the module in onCreated. Only onAdLoaded can send the
        // broadcast; failures and clicks are only logged.
        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int modules, String message, AdConfiguration adConfiguration) {
                if (modules == 1) {
                    DebugLog.debug("ThemeFlowAdMgr", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int modules, AdSource adSource, boolean b, AdConfiguration adConfiguration) {
                // The broadcast goes out only when b is false; with b true the load is logged
                // nowhere and receivers are not told.
                if (!b) {
                    DebugLog.debug("ThemeFlowAdMgr", "广告请求成功：" + adSource);
                    sendAdLoadedBroadcast();
                }
            }

            @Override
            public void onAdClicked(AdConfiguration adConfiguration, AdSource adSource) {
                DebugLog.debug("ThemeFlowAdMgr", "广告被点击");
            }

            @Override
            public void onAdLoadFailed(int modules, String message, AdConfiguration adConfiguration) {
                DebugLog.debug("ThemeFlowAdMgr", "广告请求失败，原因：" + message);
            }
        };
        // Registers module 1006 at adSlotPosition. The callback attaches the listeners, the
        // configuration and the requestor once AdManager hands back the created module.
        AdManager.getInstance().initModule(1006, adSlotPosition, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule module) {
                module.addLifecycleListener(new AdCallbackAdapter());
                module.addLifecycleListener(listener);
                //设置广告配置回调
                module.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration adConfig) {
                        // abEnabled is read when configure runs, not captured at registration, so
                        // it carries whatever value loadAd last stored.
                        adConfig.setVirtualId(AdConstants.getVirtualId(adConfig));
                        adConfig.setAbOpen(abEnabled);
                        adConfig.setClickEnforceInvalid(true);
                        adConfig.setShowEnforceInvalid(true);

                        //头条广告专属配置
                        AdSlot adSlot = new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(640, 320)
                                .setAdCount(3)
                                .build();
                        // The TouTiao slot asks for up to 3 ads, deep-link support and 640x320
                        // images.
                        TouTiaoAdCfg tiaoAdCfg = new TouTiaoAdCfg(adSlot);
                        adConfig.setTouTiaoConfig(tiaoAdCfg);

                        //广点通配置
                        GdtAdCfg gdtAdCfg = new GdtAdCfg();
                        gdtAdCfg.setUseNativeAdExpress(true);
                        adConfig.setGdtConfig(gdtAdCfg);
                    }
                });
                AdRequestConfig config = new AdRequestConfig();
                module.setRequestor(new AdRequestWrapper(config));
            }

            
            public void onModuleRelease(AdModule module) {

            }
        });
    }

    /**
     * Refreshes abEnabled from AdSwitch, passing the current value as the second argument. When
     * the result is false nothing is requested, and the stored false also reaches later configure
     * calls.
     */
    public void loadAd() {
        // 请求广告之前，先检查AB开关
        abEnabled = AdSwitch.isAdEnabled(AdManager.getInstance().getModule(1006), abEnabled);
        if (!abEnabled) {
            DebugLog.info("ThemeFlowAdMgr", "ab开关为关，不加载广告");
            return;
        }
        AdManager.getInstance().loadModule(1006);
    }

    /**
     * Reuses convertView when it is a FlowAdView, else creates one. The ad comes from adCache by
     * row, and on a miss one ad is taken from module 1006. Example: the first bind of row 3 pulls
     * ad A, caches it and reports it shown; a later bind of row 3 gets A from the cache with no
     * second notifyShown. An ad of any type other than 101 or 121 is passed to bindAd without
     * caching, and a null ad leaves the view's old content.
     */
    public View getAdView(View convertView, int position, int row, FlowAdView.AdCloseListener closeListener) {
        FlowAdView flowAdView;
        if (convertView != null && convertView instanceof FlowAdView) {
            flowAdView = (FlowAdView) convertView;
        } else {
            flowAdView = new FlowAdView(context);
        }
        AdSource adSource = adCache.get(row);
        if (adSource == null) {
            // 首次绑定从广告模块拿广告
            adSource = AdManager.getInstance().getAd(1006);
            if (adSource != null) {
                if (adSource.getType() == 101) {
                    DebugLog.info("ThemeFlowAdMgr", "row = " + row + "首次绑定广告");
                    adCache.put(row, adSource);
                    // 汇报广告展示
                    adSource.notifyShown();
                } else if (adSource.getType() == 121) {
                    DebugLog.info("ThemeFlowAdMgr", "row = " + row + "首次绑定广告");
                    adCache.put(row, adSource);
                    // 汇报广告展示
                    adSource.notifyShown();
                }
            }
        }
        flowAdView.bindAd(adSource, position, closeListener);
        return flowAdView;
    }

    /**
     * Afterwards every row forgets its ad and module 1006 releases its ads, so the next getAdView
     * for any row pulls from the module again.
     */
    public void clearCache() {
        adCache.clear();
        AdManager.getInstance().releaseAds(1006);
    }

    private void sendAdLoadedBroadcast() {
        Intent intent = new Intent("action_theme_flow_ad_loaded");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Receivers registered here get the local broadcast sent after each successful load; pair this
     * with unregisterAdLoadedReceiver.
     */
    public void registerAdLoadedReceiver(BootBroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter("action_theme_flow_ad_loaded");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public void unregisterAdLoadedReceiver(BootBroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

}
