/*
 * Sets up and runs draw-feed video ads for ad module 1036 through the shared AdManager, with the
 * fetch done by the TTAdSdk draw-feed API. When the singleton is first created, it registers the
 * module and configures it to hand loading to DrawFeedAdLoader. loadAd2 then checks the ad switch,
 * attaches the caller's lifecycle listener and starts the module load. The loader checks the
 * source type and requests ads. It connects each ad's click to the module's AdSource and reports
 * the list, or an error code, to the listener the module supplied. release tears the module down
 * and clears the singleton.
 */
package com.nordelor.keyboard.ad.draw;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.params.OuterAdLoader;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.ArrayList;
import java.util.List;

public class LookDrawFeedAdManager {
    private static LookDrawFeedAdManager instance;
    /**
     * This id is passed with module id 1036 to initModule; every later call addresses the module
     * by 1036 alone.
     */
    private int adId = 8729;
    private Context context;
    /**
     * Starts true, is read into the module configuration and is overwritten from AdSwitch on each
     * loadAd2 call.
     */
    private boolean adEnabled = true;
    private LookDrawFeedAdManager() {
        context = CoolKeyboardApplication.getAppContext();
        // Registration runs in the constructor, so it happens once per instance; after release,
        // getInstance builds a new instance and registers the module again.
        initAd();
    }

    public static LookDrawFeedAdManager getInstance() {
        if (null == instance) {
            synchronized (LookDrawFeedAdManager.class) {
                // Checked again under the class lock so that two threads which both saw null still
                // create only one manager.
                if (null == instance) {
                    instance = new LookDrawFeedAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化广告
     */
    private void initAd() {
        Log.d("LookDrawFeedAdMgr", "initAd: ");
        // onCreated does all the setup: it adds a lifecycle adapter, fills in the configuration
        // and installs a requestor built from a default AdRequestConfig.
        AdManager.getInstance().initModule(1036,adId, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                // 对广告的整个生命周期的回调进行监听
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration adConfiguration) {
                        adConfiguration.setCacheEnabled(AdConstants.getCacheOption());
                        // Reads adEnabled when configure runs, so it takes the flag's value at
                        // that moment, not at later loads.
                        adConfiguration.setAbOpen(adEnabled);
                        adConfiguration.setPreloadEnabled(true);
                        adConfiguration.setCacheEnabled(true);
                        // A new DrawFeedAdLoader becomes the module's outer loader, so the
                        // module's load requests reach DrawFeedAdLoader.loadAd.
                        adConfiguration.setOuterAdLoader(new DrawFeedAdLoader());
                        adConfiguration.setSupportAdSet(AdConstants.getDrawFeedAdSet());
                    }
                });
                // 广告配置
                AdRequestConfig adRequestConfig = new AdRequestConfig();
                AdRequestWrapper adRequestWrapper = new AdRequestWrapper(adRequestConfig);
                adModule.setRequestor(adRequestWrapper);
            }

            
            public void onInitFinished(AdModule adModule) {

            }
        });
    }

    /**
     * 加载广告，ab开关为关时不加载
     */
    public void loadAd2(AdLifeCycle listener) {
        // The switch is re-read on every call, with the current flag passed in; when it is off,
        // neither the listener nor the load is started.
        adEnabled = AdSwitch.isAdEnabled(AdManager.getInstance().getModule(1036), adEnabled);
        if (!adEnabled) {
            DebugLog.info("LookDrawFeedAdMgr", "ab开关为关，不加载广告");
            return;
        }
        if (listener != null) {
            // Registered before loadModule so the listener is in place for callbacks from this
            // load; a null listener only skips registration.
            AdManager.getInstance().addLifecycleListener(1036, listener);
        }
        AdManager.getInstance().loadModule(1036);
    }

    /**
     * 清除无效缓存
     */
    public void clearInvalid() {
        Log.d("LookDrawFeedAdMgr", "clearInvalid: 清除无效缓存");
        // Only the module's ads are released here; the module stays registered, unlike in release.
        AdManager.getInstance().releaseAds(1036);
    }

    /**
     * 释放
     */
    public void release() {
        AdManager.getInstance().destroyModule(1036);
        // Clearing the singleton after destroying the module makes the next getInstance run initAd
        // again on a new manager.
        instance = null;
    }
    /**
     * Connects the module's outer-loader contract to the TTAdSdk. loadAd stores the module's
     * listener, requestAd fetches ads, and onAdsLoaded or onLoadFailed report back through that
     * stored listener.
     */
    static class DrawFeedAdLoader extends OuterAdLoader {
        private OuterSdkAdSourceListener listener;
        private final Context context;

        public DrawFeedAdLoader() {
            context = CoolKeyboardApplication.getAppContext();
        }

        @Override
        public void loadAd(OuterSdkAdSourceListener adSourceListener) {
            listener = adSourceListener;

            int realAdSourceType = getAdSourceType();
            getAdRequestId();
            int advType = getAdSourceInfo().getOnlineAdvType();

            // Only source type 64 with online type 4 leads to a request; any other pair reports
            // exception 21 at once, without calling the SDK.
            if (realAdSourceType == 64 && advType == 4) {
                requestAd();
            } else {
                adSourceListener.onException(21);
            }
        }

        public void onAdsLoaded(List<TTDrawFeedAd> list) {
            SdkAdSourceAdInfoBean result = new SdkAdSourceAdInfoBean();
            // The ads are copied into a list of Object and filed under the current request id.
            result.addAdViewList(getAdRequestId(), new ArrayList<Object>(list));
            // listener is set only in loadAd, so results that arrive before any loadAd call are
            // dropped.
            if (listener != null) {
                listener.onFinish(result);
            }
        }

        public void onLoadFailed() {
            if (listener != null) {
                // Any SDK load error becomes code 18 here; the SDK's own code is not passed on,
                // and its message is only logged by the caller.
                listener.onException(18);
            }
        }

        // adSource的被点击回调方法：监听到以后，请固定调用到此方法
        public void handleAdClick(TTDrawFeedAd drawFeedAd) {
            // A null ad, or one that AdManager cannot match to an AdSource in module 1036,
            // produces no click notification.
            AdSource adSource = findAdWrapper(drawFeedAd);
            if (null != adSource) {
                // 点击回调方法
                adSource.notifyClicked();
            }
        }

        /**
         * 根据广告返回对应的AdSource
         */
        public AdSource findAdWrapper(TTDrawFeedAd drawFeedAd) {
            if (null == drawFeedAd) {
                return null;
            }
            return AdManager.getInstance().findAd(drawFeedAd, 1036);
        }

        public void requestAd() {
            // The request id serves as the slot code, images are sized to the full screen, and
            // three ads are requested at once.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getAdRequestId())
                    .setImageAcceptedSize(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))
                    .setSupportDeepLink(true)
                    .setAdCount(3)
                    .build();
            TTAdSdk.getAdManager().createAdNative(context).loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    LookDrawFeedAdManager.DrawFeedAdLoader.this.onLoadFailed();
                    Log.d("LookDrawFeedAdMgr", message);
                }

                @Override
                public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                    if (null != ads && !ads.isEmpty()) {
                        Log.d("LookDrawFeedAdMgr", "请求到的广告个数：" + ads.size());
                        // 为每条广告设置视频点击监听
                        for (TTDrawFeedAd ad : ads) {
                            // Each listener captures its own ad, so a click resolves through
                            // handleAdClick to that ad's AdSource.
                            ad.setDrawVideoListener(new TTDrawFeedAd.DrawVideoListener() {
                                @Override
                                public void onClickRetry() {
                                    Log.d("drawss", "onClickRetry!");
                                }

                                @Override
                                public void onClick() {
                                    handleAdClick(ad);
                                    Log.d("drawss", "onClick download or view detail page ! !");
                                }
                            });
                        }
                        // The click listeners are attached first, so every ad the module receives
                        // already routes its clicks.
                        onAdsLoaded(ads);
                    } else {
                        Log.d("LookDrawFeedAdMgr", "onDrawFeedAdLoad: ad is empty");
                    }
                }
            });

        }

        @Override
        public long getTimeOut() {
            // Reports 15 000 ms, that is 15 seconds, as this loader's time limit.
            return 15000;
        }
    }
}
