/*
 * Keeps one shared ad module, registered as module 1032 with slot 8830, that loads and shows a
 * single open-screen native flow ad. Creating the singleton registers the module, and its
 * onCreated callback attaches adListener, the ad-set and image configuration and a requestor.
 * Callers use prepareAd to check the switch and start a load, isAdAvailable to see whether an ad
 * is ready, and showInteractionAd to bind that ad into a view whose close control also runs the
 * caller's listener. The adEnabled flag is shared by the configure callback, prepareAd and
 * showInteractionAd. destroy drops the loaded ads, while release also destroys the module and
 * clears the singleton.
 */
package com.nordelor.keyboard.ad.open_screen_flow;

import android.app.Activity;
import android.view.View;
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
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

public class OpenScreenFlowAdManager {
    private AdModule adHandle;
    private final int adSlotId;
    private static OpenScreenFlowAdManager instance;
    /**
     * Starts true, and each prepareAd call overwrites it with the switch result. The configure
     * callback reads it when it runs, and showInteractionAd returns false while it is false.
     */
    private boolean adEnabled = true;
    /**
     * Registered on the module in onCreated. release detaches it and then sets this field to null.
     */
    private AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoadStart(int stateCount, String state, AdConfiguration config) {
            // Logs the request start only when stateCount equals 1.
            if (stateCount == 1) {
                DebugLog.log("OpenScreenFlowAdMgr", "开始请求开屏原生信息流广告");
            }
        }

        @Override
        public void onAdLoaded(int requestState, AdSource ad, boolean outerLoader, AdConfiguration config) {
            // Only loads reported with outerLoader false are logged.
            if (!outerLoader) {
                DebugLog.log("OpenScreenFlowAdMgr", "开屏原生信息流广告请求成功：" + ad);
            }
        }

        @Override
        public void onAdLoadFailed(int netStatus, String state, AdConfiguration config) {
            DebugLog.log("OpenScreenFlowAdMgr", "开屏原生信息流广告请求失败，原因：" + state);
        }

        @Override
        public void onAdClosed(AdConfiguration config, AdSource ad) {
            DebugLog.log("OpenScreenFlowAdMgr", "开屏原生信息流广告关闭");
            // A closed ad only releases the module's loaded ads. The module, listeners and
            // singleton stay in place for the next prepareAd.
            destroy();
        }

        @Override
        public void onAdClicked(AdConfiguration config, AdSource ad) {
            DebugLog.log("OpenScreenFlowAdMgr", "开屏原生信息流广告被点击");
            // A click is turned into a close by calling notifyClosed on the ad, the same call
            // closeAd makes when the close control is used.
            ad.notifyClosed();
        }
    };

    private OpenScreenFlowAdManager() {
        adSlotId = 1032;
        // Registration happens in the constructor, so the first getInstance call starts module
        // setup.
        loadAd();
    }

    public static OpenScreenFlowAdManager getInstance() {
        // Double-checked lock so that the first call builds one instance. Once release sets
        // instance to null, the next call builds a fresh manager and registers module 1032 again.
        if (instance == null) {
            synchronized (OpenScreenFlowAdManager.class) {
                if (instance == null) {
                    instance = new OpenScreenFlowAdManager();
                }
            }
        }
        return instance;
    }

    private void loadAd() {
        // The returned handle is what prepareAd, addListener, removeListener and release operate
        // on.
        adHandle = requestAd(1032, 8830);
    }

    private AdModule requestAd(int adModuleId, int adSlotId) {
        return AdManager.getInstance().initModule(adModuleId, adSlotId, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                // A plain AdCallbackAdapter is added first, then this manager's adListener, which
                // handles close and click.
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.addLifecycleListener(adListener);
                adModule.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration adConfig) {
                        adConfig.setSupportAdSet(AdConstants.getOpenScreenFlowSupportAdSet());
                        // Reads adEnabled at the moment configure runs, not when the callback is
                        // created.
                        adConfig.setAbOpen(adEnabled);
                        adConfig.setClickEnforceInvalid(true);
                        adConfig.setShowEnforceInvalid(true);
                        // 图片尺寸为600*400
                        TouTiaoAdCfg touTiaoConfig = new TouTiaoAdCfg(new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(600, 400)
                                .setAdCount(1)
                                .build());
                        // The slot passed to the TouTiao SDK asks for one ad per request with deep
                        // links supported.
                        adConfig.setTouTiaoConfig(touTiaoConfig);
                    }
                });

                AdRequestConfig requestConfig = new AdRequestConfig();
                adModule.setRequestor(new AdRequestWrapper(requestConfig));
            }

            
            // Module release needs no cleanup here, because release() detaches adListener itself.
            public void onModuleRelease(AdModule adModule) {

            }
        });
    }

    public boolean isAdAvailable() {
        // True whenever AdManager holds a loaded ad for module 1032. It does not look at
        // adEnabled.
        return AdManager.getInstance().getAd(1032) != null;
    }

    public void prepareAd(Activity activity) {
        // AdSwitch decides from the module handle, with the current flag passed in. The result is
        // stored, so showInteractionAd honours it as well.
        adEnabled = AdSwitch.isAdEnabled(adHandle, adEnabled);
        if (!adEnabled) {
            DebugLog.logWarn("OpenScreenFlowAdMgr", "ab开关为关，不加载广告");
            return;
        }
        // Only starts the load. Results arrive through adListener and are read later by
        // isAdAvailable or showInteractionAd.
        AdManager.getInstance().loadModule(1032);
    }

    public void release() {
        // Detaches the listener before the module is destroyed. Then the listener and the
        // singleton are cleared, so the next getInstance builds a new manager.
        adHandle.removeLifecycleListener(adListener);
        adListener = null;
        AdManager.getInstance().destroyModule(1032);

        instance = null;
    }

    /**
     * Returns false when the switch is off or no ad is loaded. A container that is not an
     * InteractionFlowAdView gets a new one on the application context added to it.
     */
    public boolean showInteractionAd(View view, AdCloseListener closeListener) {
        // Uses the value last stored by prepareAd, or the initial true if prepareAd never ran.
        if (!adEnabled) {
            return false;
        }
        InteractionFlowAdView adView;
        // Any other view must be a ViewGroup, since it is cast to one to receive the new ad view.
        if (view instanceof InteractionFlowAdView) {
            adView = (InteractionFlowAdView) view;
        } else {
            adView = new InteractionFlowAdView(CoolKeyboardApplication.getAppContext());
            ((ViewGroup) view).addView(adView);
        }

        // Takes whatever ad is loaded for module 1032 at this moment.
        AdSource ad = AdManager.getInstance().getAd(1032);
        if (ad == null) {
            return false;
        }
        ad.setDestroyed(true);
        // Only ads of type 101 are reported as shown here. Other types get no show notification
        // from this method.
        if (ad.getType() == 101) {
            ad.notifyShown();
        }

        logShown(ad);
        DebugLog.log("OpenScreenFlowAdMgr", "显示信息流广告：" + ad);

        // The result is whatever bindAd returns. The close action it receives runs closeAd, which
        // notifies the ad first and the caller's listener second.
        return adView.bindAd(ad, () -> closeAd(ad, closeListener));
    }

    private static void closeAd(AdSource ad, AdCloseListener closeListener) {
        // The close is reported to the ad before the caller hears of it. A null listener is
        // skipped.
        ad.notifyClosed();
        if (closeListener != null) {
            closeListener.onClickClose();
        }
    }

    private void logShown(AdSource source) {
        if (source != null) {
            DebugLog.log("OpenScreenFlowAdMgr", "开屏信息流展示");
        }
    }

    public void addListener(AdLifeCycle listener) {
        // Null listeners are ignored, and others go straight to the module handle.
        if (listener != null) {
            adHandle.addLifecycleListener(listener);
        }
    }

    /**
     * A null listener is ignored.
     */
    public void removeListener(AdLifeCycle listener) {
        if (listener != null) {
            adHandle.removeLifecycleListener(listener);
        }
    }

    public void destroy() {
        // Releases only the loaded ads. Unlike release(), it leaves the module, adListener and the
        // singleton in place.
        AdManager.getInstance().releaseAds(1032);
    }
}
