/*
 * Sets up and drives two ad positions, a banner at 1010 and a video at 1011, registering both with
 * the shared AdManager when the singleton is first built. Each module gets a default callback
 * adapter and a logging listener. Its configuration invalidates an ad once it is shown or clicked
 * and carries an AdSlot for the ad SDK, and it is given a default requestor. loadBanner and
 * loadVideo check the remote switch before loading; the getters read ads back from the cache.
 * showVideo stores a close callback, which the video listener fires when the ad is closed.
 */
package com.nordelor.keyboard.ad.avatar;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.result.ActivityAd;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

public class AvatarAdManager {

    /**
     * Lazily built through double-checked locking in getInstance.
     */
    private static AvatarAdManager instance;

    /**
     * The application context; the video slot reads the screen size from it.
     */
    private Context context;
    /**
     * Set by showVideo and cleared by clearCloseCallback; read only by the video listener when the
     * ad is closed.
     */
    private CloseCallback closeCallback;

    /**
     * Both modules exist once getInstance is first called. Because initModule reuses existing
     * modules and both onUpdated bodies are empty, the setup below applies only if this class
     * creates the module.
     */
    private AvatarAdManager() {
        context = CoolKeyboardApplication.getAppContext();
        initBannerModule();
        initVideoModule();
    }

    public static AvatarAdManager getInstance() {
        if (instance == null) {
            synchronized (AvatarAdManager.class) {
                if (instance == null) {
                    instance = new AvatarAdManager();
                }
            }
        }
        return instance;
    }

    private void initBannerModule() {
        AdLoadListener adLoadListener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int position, String msg, AdConfiguration config) {
                // Status 1 means a request was actually sent; refusals (status 0) are not logged.
                if (position == 1) {
                    DebugLog.i("AvatarAdMgr-Banner", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int status, AdSource source, boolean fromCache, AdConfiguration config) {
                // Ads served from the cache are not logged as new successes.
                if (!fromCache) {
                    DebugLog.i("AvatarAdMgr-Banner", "广告请求成功：" + source);
                }
            }

            @Override
            public void onAdLoadFailed(int position, String msg, AdConfiguration config) {
                DebugLog.i("AvatarAdMgr-Banner", "广告请求失败，原因：" + msg);
            }

            @Override
            public void onAdClicked(AdConfiguration config, AdSource source) {
                DebugLog.i("AvatarAdMgr-Banner", "广告被点击");
            }
        };
        // The virtual id given here (8471) is replaced inside onCreated by
        // AdConstants.getBannerVirtualId().
        AdManager.getInstance().initModule(1010, 8471, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.addLifecycleListener(adLoadListener);
                adModule.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration config) {
                        config.setVirtualId(AdConstants.getBannerVirtualId());
                        // Forcing invalidation on both click and show makes AdModule mark the
                        // entry used after either event.
                        config.setClickEnforceInvalid(true);
                        config.setShowEnforceInvalid(true);
                        // The slot asks for one ad with deep links, an image size of 600x150, and
                        // an express view 600 wide with height 0; the config wraps it with banner
                        // express on.
                        AdSlot adSlot = new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(600, 150)
                                .setAdCount(1)
                                .setExpressViewAcceptedSize(600, 0)
                                .build();
                        TouTiaoAdCfg cfg = new TouTiaoAdCfg(adSlot);
                        cfg.setUseBannerAdExpress(true);
                        config.setTouTiaoConfig(cfg);

                    }
                });
                // A default request config is wrapped as the requestor, which startRequest
                // consults for availability before each request.
                AdRequestConfig requestConfig = new AdRequestConfig();
                adModule.setRequestor(new AdRequestWrapper(requestConfig));
            }

            @Override
            public void onUpdated(AdModule adModule) {

            }
        });
    }

    private void initVideoModule() {
        AdLoadListener adLoadListener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int position, String msg, AdConfiguration config) {
                if (position == 1) {
                    DebugLog.i("AvatarAdMgr-Video", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int status, AdSource source, boolean fromCache, AdConfiguration config) {
                if (!fromCache) {
                    DebugLog.i("AvatarAdMgr-Video", "广告请求成功：" + source);
                }
            }

            @Override
            public void onAdLoadFailed(int position, String msg, AdConfiguration config) {
                DebugLog.i("AvatarAdMgr-Video", "广告请求失败，原因：" + msg);
            }

            @Override
            public void onAdClicked(AdConfiguration config, AdSource source) {
                DebugLog.i("AvatarAdMgr-Video", "广告被点击");
            }

            @Override
            public void onAdClosed(AdConfiguration config, AdSource source) {
                DebugLog.i("AvatarAdMgr-Video", "广告被关闭");
                // Checked for null because the close may arrive after clearCloseCallback or
                // without any showVideo call.
                if (closeCallback != null) {
                    closeCallback.onClosed();
                }
            }
        };
        // As with the banner, the virtual id 8452 is replaced by AdConstants.getVideoVirtualId()
        // in onCreated.
        AdManager.getInstance().initModule(1011, 8452, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.addLifecycleListener(adLoadListener);
                adModule.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration config) {
                        config.setVirtualId(AdConstants.getVideoVirtualId());
                        config.setClickEnforceInvalid(true);
                        config.setShowEnforceInvalid(true);
                        // The image size is the full screen width and height, read from the
                        // application context when the config is built.
                        AdSlot adSlot = new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(ScreenUtil.getScreenWidth(context),
                                        ScreenUtil.getScreenHeight(context))
                                .setOrientation(1)
                                .build();
                        TouTiaoAdCfg cfg = new TouTiaoAdCfg(adSlot);
                        config.setTouTiaoConfig(cfg);

                    }
                });
                AdRequestConfig requestConfig = new AdRequestConfig();
                adModule.setRequestor(new AdRequestWrapper(requestConfig));
            }

            @Override
            public void onUpdated(AdModule adModule) {

            }
        });
    }

    /**
     * 加载banner广告
     */
    public void loadBanner(Activity activity) {
        // A missing module counts as switched off, since AdSwitch returns false for null. With a
        // remote value "0", readSwitch gives false, which differs from the default true, so abOpen
        // is set to false in the module's config and nothing loads.
        AdModule adModule = AdManager.getInstance().getModule(1010);
        if (!AdSwitch.isAdEnabled(adModule, true)) {
            DebugLog.i("AvatarAdMgr-Banner", "广告开关为关，不加载广告");
            return;
        }
        // Passing the activity gives the module an activity-bearing context for this one request.
        AdManager.getInstance().loadModule(1010, activity);
    }

    public AdSource getBannerAd() {
        return AdManager.getInstance().getAd(1010);
    }

    public void destroyBanner() {
        // Prunes only invalid banner entries; the module stays registered and can be loaded again.
        AdManager.getInstance().releaseAds(1010);
    }

    public void loadVideo() {
        AdModule adModule = AdManager.getInstance().getModule(1011);
        if (!AdSwitch.isAdEnabled(adModule, true)) {
            DebugLog.i("AvatarAdMgr-Video", "广告开关为关，不加载广告");
            return;
        }
        // No activity is passed, so the request uses the module's current context, the application
        // context by default.
        AdManager.getInstance().loadModule(1011);
    }

    /**
     * The callback is stored even when false is returned. Only a cached ad of type 104 is cast to
     * ActivityAd and shown; no valid ad, or any other type, gives false.
     */
    public boolean showVideo(Activity activity, CloseCallback callback) {
        closeCallback = callback;
        AdSource adSource = AdManager.getInstance().getAd(1011);
        if (adSource != null && adSource.getType() == 104) {
            return ((ActivityAd) adSource).show(activity);
        }
        return false;
    }

    /**
     * Drops the stored callback so that a later close does not call back into a caller that has
     * gone.
     */
    public void clearCloseCallback() {
        closeCallback = null;
    }

    public void destroyVideo() {
        // Like destroyBanner, this only prunes invalid entries of the video position.
        AdManager.getInstance().releaseAds(1011);
    }

    public interface CloseCallback {
        void onClosed();
    }
}
