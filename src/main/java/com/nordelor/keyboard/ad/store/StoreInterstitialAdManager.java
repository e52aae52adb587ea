/*
 * Manages ad module 1003 with slot 8412. The singleton registers the module with logging listeners
 * and a configuration that hands loading to the nested StoreInterstitialLoader. loadAd3 checks the
 * switch, gives the module an SDK context built from the activity and starts the load. showAd then
 * shows the loaded ad if it is a TouTiaoInterstitialSource or GdtInterstitialSource. The loader
 * accepts only source type 64 with online type 2, requests one interaction express ad from
 * TTAdSdk, renders it, and reports the rendered wrapper back through the listener given to loadAd.
 */
package com.nordelor.keyboard.ad.store;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.nordelor.keyboard.CoolKeyboardApplication;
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
import com.nordelor.keyboard.ad.adsdk.result.GdtInterstitialSource;
import com.nordelor.keyboard.ad.adsdk.result.TTNativeExpressWrapper;
import com.nordelor.keyboard.ad.adsdk.result.TouTiaoInterstitialSource;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.params.OuterAdLoader;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * store插屏广告管理类
 */

public class StoreInterstitialAdManager {

    private int adSlotId = 8412;
    private static StoreInterstitialAdManager instance;
    private Context context;
    /**
     * Starts true, and loadAd3 replaces it with the switch result. The configure callback reads it
     * when it runs.
     */
    private boolean adEnabled = true;

    /**
     * Built lazily under a class lock. No method here clears instance, so the manager lives for
     * the rest of the process.
     */
    public static StoreInterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (StoreInterstitialAdManager.class) {
                if (instance == null) {
                    instance = new StoreInterstitialAdManager();
                }
            }
        }
        return instance;
    }

    private StoreInterstitialAdManager() {
        context = CoolKeyboardApplication.getAppContext();
        // Registration happens in the constructor, so the first getInstance sets up module 1003.
        initAdListener();
    }


    private void initAdListener() {
        // A logging-only listener. Unlike the open-screen manager, a click does not close the ad
        // and there is no close handler.
        AdLoadListener adLoadListener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int count, String state, AdConfiguration adConfig) {
                // Logs the request start only when count equals 1.
                if (count == 1) {
                    DebugLog.log("StoreInterstitialAdMgr", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int params, AdSource adSource, boolean primary, AdConfiguration adConfig) {
                DebugLog.log("StoreInterstitialAdMgr", "广告请求成功：" + adSource);
            }

            @Override
            public void onAdLoadFailed(int netStatus, String state, AdConfiguration adConfig) {
                DebugLog.log("StoreInterstitialAdMgr", "广告请求失败，原因：" + state);
            }

            @Override
            public void onAdClicked(AdConfiguration adConfig, AdSource adSource) {
                DebugLog.log("StoreInterstitialAdMgr", "广告被点击");
            }
        };
        // The handle is not stored. loadAd3 fetches it again with getModule(1003).
        AdManager.getInstance().initModule(1003, adSlotId, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.addLifecycleListener(adLoadListener);
                adModule.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration adConfig) {
                        adConfig.setSupportAdSet(AdConstants.getStoreSupportAdSet());
                        // Besides the supported ad set, this module also gets a filter set.
                        adConfig.setFilterAdSet(AdConstants.getStoreFilterAdSet());
                        adConfig.setAbOpen(adEnabled);
                        adConfig.setClickEnforceInvalid(true);
                        adConfig.setShowEnforceInvalid(true);
                        // Each configure run creates a new StoreInterstitialLoader, which performs
                        // the SDK request for outer loads.
                        adConfig.setOuterAdLoader(new StoreInterstitialLoader());
                    }
                });

                AdRequestConfig requestConfig = new AdRequestConfig();
                adModule.setRequestor(new AdRequestWrapper(requestConfig));
            }

            
            // Nothing to clean up when the module is released.
            public void onModuleRelease(AdModule adModule) {

            }
        });

    }

    public void loadAd3(Activity activity) {
        // Module 1003 must already exist once the switch allows loading, since handle.setContext
        // is called without a null check.
        AdModule handle = AdManager.getInstance().getModule(1003);
        // The result is stored, so later configure runs pass it to setAbOpen.
        adEnabled = AdSwitch.isAdEnabled(handle, adEnabled);
        if (!adEnabled) {
            DebugLog.logWarn("StoreInterstitialAdMgr", "ab开关为关，不加载广告");
            return;
        }
        SdkAdContext sdkAdContext = new SdkAdContext(activity, activity) {
            @Override
            public boolean needPassActivity2FbNativeAd() {
                return true;
            }
        };
        // The context is set before loadModule, so the load started next carries this activity.
        handle.setContext(sdkAdContext);
        AdManager.getInstance().loadModule(1003);
    }

    public boolean showAd(Activity activity) {
        // A null ad fails both instanceof checks and yields false, as does any other source type.
        AdSource object = AdManager.getInstance().getAd(1003);
        if (object instanceof TouTiaoInterstitialSource) {
            return ((TouTiaoInterstitialSource) object).show(activity);
        }
        if (object instanceof GdtInterstitialSource) {
            return ((GdtInterstitialSource) object).show2(activity);
        }
        return false;
    }

    public void destroy() {
        // Releases loaded ads for module 1003 without unregistering the module or clearing the
        // singleton.
        AdManager.getInstance().releaseAds(1003);
    }

    /**
     * Bridges the module's outer-load request to the TouTiao express interstitial API. It turns
     * the SDK's render, show and click callbacks into finish, exception and wrapper notifications.
     */
    static class StoreInterstitialLoader extends OuterAdLoader {
        /**
         * Listener from the latest loadAd call. A successful render or a request error reports
         * through it.
         */
        private OuterSdkAdSourceListener mListener;
        private final Context context;

        public StoreInterstitialLoader() {
            context = CoolKeyboardApplication.getAppContext();
        }

        @Override
        public void loadAd(OuterSdkAdSourceListener listener) {
            // Stored before the type check, so a rejected request also replaces the previous
            // listener.
            mListener = listener;
            int type = getAdSourceType();
            String pid = getAdRequestId();
            int callbackType = getAdSourceInfo().getOnlineAdvType();
            // Only type 64 with online type 2 continues. Type 64 with online type 1 fails on the
            // second test and reports exception 21 at once, without sending a request.
            if (type != 64 || callbackType != 2) {
                listener.onException(21);
                return;
            }
            requestAd();
        }

        /**
         * Wraps the single rendered ad in a one-item list keyed by the request id and finishes the
         * request with it. Without a listener the result is dropped.
         */
        public void notifyAdLoaded(Object ttNativeExpressWrapper) {
            SdkAdSourceAdInfoBean adInfoBean = new SdkAdSourceAdInfoBean();
            ArrayList<Object> list = new ArrayList<>();
            list.add(ttNativeExpressWrapper);
            adInfoBean.addAdViewList(getAdRequestId(), list);
            if (mListener != null) {
                mListener.onFinish(adInfoBean);
            }
        }

        public void notifyLoadFailed() {

            if (mListener != null) {
                // Request errors are reported to the current listener as exception 18.
                mListener.onException(18);
            }
        }

        @Override
        public long getTimeOut() {
            // An outer load is given 15000 ms, which is 15 seconds.
            return 15000L;
        }

        public void onAdShown(TTNativeExpressAd ad) {
            // Maps the SDK ad back to AdManager's wrapper in module 1003. An ad with no wrapper is
            // ignored.
            AdSource wrapper = findAdWrapper(ad);
            if (wrapper != null) {
                wrapper.notifyShown();
            }
        }

        public void onAdClicked2(TTNativeExpressAd ad) {
            AdSource wrapper = findAdWrapper(ad);
            if (wrapper != null) {
                wrapper.notifyClicked();
            }
        }

        public AdSource findAdWrapper(TTNativeExpressAd ad) {
            // A null ad returns null without querying AdManager.
            if (ad == null) {
                return null;
            }
            return AdManager.getInstance().findAd(ad, 1003);
        }

        public void requestAd() {
            // The outer loader's request id becomes the SDK code id. The slot asks for one ad with
            // a 300-wide express view.
            AdSlot ad = new AdSlot.Builder()
                    .setCodeId(getAdRequestId())
                    .setImageAcceptedSize(320, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(300, 0)
                    .build();
            TTAdManager tTAdManager = TTAdSdk.getAdManager();
            // A new TTAdNative is created for every request, using the application context.
            TTAdNative tTAdNative = tTAdManager.createAdNative(context);
            tTAdNative.loadInteractionExpressAd(ad, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {

                    DebugLog.log("StoreInterstitialAdMgr", "onError code = " + code + "msg = " + message);
                    // Request errors are logged and then reported as failure code 18.
                    notifyLoadFailed();
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty list returns without reporting either success or failure to
                    // the listener.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    DebugLog.log("StoreInterstitialAdMgr", "请求到广告，开始渲染");

                    // Only the first ad is used, matching setAdCount(1).
                    TTNativeExpressAd ttNativeExpressAd = list.get(0);
                    // Listeners are bound before render, because the load is reported from
                    // onRenderSuccess.
                    bindAdListeners(ttNativeExpressAd);
                    ttNativeExpressAd.render();
                }
            });

        }

        private void bindAdListeners(TTNativeExpressAd ad) {
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    DebugLog.log("StoreInterstitialAdMgr", "广告被点击");

                    // Forwards the click to the module's wrapper for this ad.
                    onAdClicked2(ad);
                }

                @Override
                public void onAdShow(View view, int type) {
                    DebugLog.log("StoreInterstitialAdMgr", "广告展示");

                    // Forwards the show to the module's wrapper for this ad.
                    onAdShown(ad);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // A render failure is only logged, and the outer listener is not told.
                    DebugLog.log("StoreInterstitialAdMgr", "render fail: code = " + code + ", msg = " + msg);

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    DebugLog.log("StoreInterstitialAdMgr", "渲染成功, width = " + width + ", height = " + height);

                    // A successful render completes the load: the ad is wrapped and handed to the
                    // outer listener.
                    notifyAdLoaded(new TTNativeExpressWrapper(ad));
                }
            });

            // The download listener is attached only when the interaction type equals 4. Any other
            // ad returns here.
            if (ad.getInteractionType() != 4) {
                return;
            }

            // Each download callback below only logs its state.
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    DebugLog.log("StoreInterstitialAdMgr", "已准备好下载");

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    DebugLog.log("StoreInterstitialAdMgr", "下载中，点击暂停");

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    DebugLog.log("StoreInterstitialAdMgr", "下载暂停，点击继续");

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    DebugLog.log("StoreInterstitialAdMgr", "下载失败，点击重新下载");

                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    DebugLog.log("StoreInterstitialAdMgr", "安装完成，点击图片打开");

                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    DebugLog.log("StoreInterstitialAdMgr", "下载完成");

                }
            });
        }
    }
}
