// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: its entry point. No network and
// no ad server: the config of a virtual module (which ad source serves it, in what form) is the one set with
// setModuleConfig, or else the one the load's own parameters ask for (the allowed ad kinds first, then the
// ByteDance/GDT settings). A load answers with placeholder ads of the ad network stand-ins (or asks the app's
// outer loader); the SDK hears their shown / clicked / closed events and hands them on to the load's listener.
package com.cs.bd.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.ad.params.OuterAdLoader;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdSdkApi {

    /** Ad sources (advDataSource of a module config). */
    public static final int SOURCE_TOUTIAO = 64;
    public static final int SOURCE_GDT = 69;

    /** Online ad types (onlineAdvType of a module config). */
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_NATIVE = 3;
    public static final int TYPE_DRAW_FEED = 4;
    public static final int TYPE_REWARD_VIDEO = 5;
    public static final int TYPE_FULL_SCREEN_VIDEO = 6;
    public static final int TYPE_NATIVE_EXPRESS = 7;

    /** Failure codes of onAdFail. */
    public static final int FAIL_NOT_LOADED = 18;
    public static final int FAIL_UNSUPPORTED = 21;
    public static final int FAIL_INTERCEPTED = 22;
    public static final int FAIL_FILTERED = 23;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, int[]> MODULE_CONFIGS = new ConcurrentHashMap<>();
    private static boolean testServer;
    private static boolean enableLog;
    private static Context appContext;
    private static ClientParams clientParams;

    public static void initSDK(Context context, String processName, int productId, String googleId,
                               String channel, ClientParams params) {
        appContext = context.getApplicationContext();
        clientParams = params;
        log("initSDK " + processName + " product " + productId + " channel " + channel);
    }

    public static void setTestServer(boolean test) {
        testServer = test;
    }

    public static boolean isTestServer() {
        return testServer;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /** The config of a virtual module, as the ad server would send it. */
    public static void setModuleConfig(int virtualModuleId, int adSourceType, int onlineAdvType) {
        MODULE_CONFIGS.put(virtualModuleId, new int[]{adSourceType, onlineAdvType});
    }

    /** Days since the install, counting the day of the install as day 1. */
    public static int calculateCDays(Context context, long firstInstallTime) {
        if (firstInstallTime <= 0) {
            return 1;
        }
        long days = (System.currentTimeMillis() - firstInstallTime) / (24L * 60 * 60 * 1000);
        return (int) Math.max(1, days + 1);
    }

    /** Opens one of the maker's own ads: its address in a browser, with a toast. */
    public static void clickAdvertWithToast(Context context, AdInfoBean adInfo, String tabCategory, String remark,
                                            boolean isShowToast, boolean isDownload) {
        if (adInfo == null) {
            return;
        }
        log("click advert " + adInfo.getName() + " " + tabCategory + " " + remark);
        if (isShowToast) {
            Toast.makeText(context, adInfo.getName(), Toast.LENGTH_SHORT).show();
        }
        if (adInfo.getAdUrl() != null) {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(adInfo.getAdUrl()));
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The config that serves a load: the one set for its module, else the one its parameters ask for. */
    static int[] configFor(AdSdkParamsBuilder params) {
        int[] config = MODULE_CONFIGS.get(params.virtualModuleId);
        if (config != null) {
            return config;
        }
        AdSet support = params.supportAdTypeArray;
        if (support != null && !support.isEmpty()) {
            AdSet.AdType first = support.getTypes().get(0);
            return new int[]{first.getAdSourceType(), first.getOnlineAdvType()};
        }
        if (params.gdtAdCfg != null && params.touTiaoAdCfg == null) {
            return new int[]{SOURCE_GDT, params.gdtAdCfg.isUseNativeAdExpress() ? TYPE_NATIVE_EXPRESS : TYPE_BANNER};
        }
        if (params.touTiaoAdCfg != null) {
            AdSlot slot = params.touTiaoAdCfg.getAdSlot();
            if (params.touTiaoAdCfg.isUseBannerAdExpress()) {
                return new int[]{SOURCE_TOUTIAO, TYPE_BANNER};
            }
            if (params.touTiaoAdCfg.isUseInterstitialAdExpress()) {
                return new int[]{SOURCE_TOUTIAO, TYPE_INTERSTITIAL};
            }
            if (slot != null && slot.getOrientation() > 0) {
                return new int[]{SOURCE_TOUTIAO, TYPE_REWARD_VIDEO};
            }
            if (slot != null && slot.getExpressViewAcceptedWidth() > 0) {
                return new int[]{SOURCE_TOUTIAO, TYPE_NATIVE_EXPRESS};
            }
        }
        return new int[]{SOURCE_TOUTIAO, TYPE_NATIVE};
    }

    public static void loadAdBean(final AdSdkParamsBuilder params) {
        final AdSdkManager.ILoadAdvertDataListener listener = params.listener;
        int[] config = configFor(params);
        final int source = config[0];
        final int advType = config[1];
        final BaseModuleDataItemBean item = new BaseModuleDataItemBean(params.virtualModuleId, source, advType,
                String.valueOf(params.virtualModuleId));
        log("loadAdBean vmId " + params.virtualModuleId + " source " + source + " type " + advType);
        if (params.filterAdSourceArray != null && params.filterAdSourceArray.contains(source, advType)) {
            fail(listener, FAIL_FILTERED);
            return;
        }
        if (params.adControlInterceptor != null && !params.adControlInterceptor.isLoadAd(item)) {
            fail(listener, FAIL_INTERCEPTED);
            return;
        }
        Context context = params.context != null ? params.context : appContext;
        if (params.outerAdLoader != null) {
            OuterAdLoader loader = params.outerAdLoader;
            loader.setAdSourceInfo(item);
            loader.loadAd(new OuterAdLoader.OuterSdkAdSourceListener() {
                @Override
                public void onFinish(SdkAdSourceAdInfoBean adInfoBean) {
                    finish(listener, item, adInfoBean);
                }

                @Override
                public void onException(int code) {
                    fail(listener, code);
                }
            });
            return;
        }
        if (source == SOURCE_GDT) {
            loadGdt(context, params, item);
        } else {
            loadTouTiao(context, params, item);
        }
    }

    private static void loadTouTiao(Context context, AdSdkParamsBuilder params, final BaseModuleDataItemBean item) {
        final AdSdkManager.ILoadAdvertDataListener listener = params.listener;
        AdSlot slot = params.touTiaoAdCfg != null && params.touTiaoAdCfg.getAdSlot() != null
                ? params.touTiaoAdCfg.getAdSlot() : new AdSlot.Builder().setCodeId(item.getAdRequestId()).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        TTAdNative.NativeExpressAdListener expressListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                fail(listener, code);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                finish(listener, item, ads);
            }
        };
        switch (item.getOnlineAdvType()) {
            case TYPE_BANNER:
                adNative.loadBannerExpressAd(slot, expressListener);
                break;
            case TYPE_INTERSTITIAL:
                adNative.loadInteractionExpressAd(slot, expressListener);
                break;
            case TYPE_NATIVE_EXPRESS:
                adNative.loadNativeExpressAd(slot, expressListener);
                break;
            case TYPE_DRAW_FEED:
                adNative.loadDrawFeedAd(slot, new TTAdNative.DrawFeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        fail(listener, code);
                    }

                    @Override
                    public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                        finish(listener, item, ads);
                    }
                });
                break;
            case TYPE_REWARD_VIDEO:
                adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        fail(listener, code);
                    }

                    @Override
                    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override public void onAdShow() { listener.onAdShowed(ad); }
                            @Override public void onAdVideoBarClick() { listener.onAdClicked(ad); }
                            @Override public void onAdClose() { listener.onAdClosed(ad); }
                            @Override public void onVideoComplete() { listener.onVideoPlayFinish(ad); }
                            @Override public void onVideoError() { log("reward video error"); }
                            @Override public void onRewardVerify(boolean verify, int amount, String name) {
                                log("reward verify " + verify + " " + amount + " " + name);
                            }
                            @Override public void onSkippedVideo() { }
                        });
                        finish(listener, item, java.util.Collections.singletonList(ad));
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }
                });
                break;
            case TYPE_FULL_SCREEN_VIDEO:
                adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        fail(listener, code);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override public void onAdShow() { listener.onAdShowed(ad); }
                            @Override public void onAdVideoBarClick() { listener.onAdClicked(ad); }
                            @Override public void onAdClose() { listener.onAdClosed(ad); }
                            @Override public void onVideoComplete() { listener.onVideoPlayFinish(ad); }
                            @Override public void onSkippedVideo() { }
                        });
                        finish(listener, item, java.util.Collections.singletonList(ad));
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }
                });
                break;
            default:
                adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        fail(listener, code);
                    }

                    @Override
                    public void onFeedAdLoad(List<TTFeedAd> ads) {
                        finish(listener, item, ads);
                    }
                });
                break;
        }
    }

    private static void loadGdt(Context context, AdSdkParamsBuilder params, final BaseModuleDataItemBean item) {
        final AdSdkManager.ILoadAdvertDataListener listener = params.listener;
        String posId = item.getAdRequestId();
        Object ad;
        switch (item.getOnlineAdvType()) {
            case TYPE_INTERSTITIAL:
                if (!(context instanceof SdkAdContext) || ((SdkAdContext) context).getActivity() == null) {
                    fail(listener, FAIL_UNSUPPORTED);
                    return;
                }
                ad = new UnifiedInterstitialAD(((SdkAdContext) context).getActivity(), posId, new UnifiedInterstitialAD.Listener() {
                    @Override public void onADExposure(UnifiedInterstitialAD a) { listener.onAdShowed(a); }
                    @Override public void onADClicked(UnifiedInterstitialAD a) { listener.onAdClicked(a); }
                    @Override public void onADClosed(UnifiedInterstitialAD a) { listener.onAdClosed(a); }
                });
                break;
            case TYPE_NATIVE_EXPRESS:
                ad = new NativeExpressADView(context, posId, new NativeExpressADView.Listener() {
                    @Override public void onRenderSuccess(NativeExpressADView v) { }
                    @Override public void onADExposure(NativeExpressADView v) { listener.onAdShowed(v); }
                    @Override public void onADClicked(NativeExpressADView v) { listener.onAdClicked(v); }
                    @Override public void onADClosed(NativeExpressADView v) { listener.onAdClosed(v); }
                });
                break;
            case TYPE_BANNER:
                ad = new UnifiedBannerView(context, posId, new UnifiedBannerView.Listener() {
                    @Override public void onADExposure(UnifiedBannerView v) { listener.onAdShowed(v); }
                    @Override public void onADClicked(UnifiedBannerView v) { listener.onAdClicked(v); }
                    @Override public void onADClosed(UnifiedBannerView v) { listener.onAdClosed(v); }
                });
                break;
            default:
                fail(listener, FAIL_UNSUPPORTED);
                return;
        }
        finish(listener, item, java.util.Collections.singletonList(ad));
    }

    private static void finish(AdSdkManager.ILoadAdvertDataListener listener, BaseModuleDataItemBean item, List<?> ads) {
        SdkAdSourceAdInfoBean bean = new SdkAdSourceAdInfoBean();
        bean.addAdViewList(item.getAdRequestId(), new ArrayList<Object>(ads));
        finish(listener, item, bean);
    }

    private static void finish(final AdSdkManager.ILoadAdvertDataListener listener, final BaseModuleDataItemBean item,
                               final SdkAdSourceAdInfoBean bean) {
        MAIN.post(() -> {
            if (bean == null || bean.getAdViewList().isEmpty()) {
                listener.onAdFail(FAIL_NOT_LOADED);
                return;
            }
            AdModuleInfoBean info = new AdModuleInfoBean(item.getVirtualModuleId(), AdModuleInfoBean.AD_TYPE_SDK, item, bean, null);
            listener.onAdInfoFinish(false, info);
            listener.onAdImageFinish(info);
        });
    }

    private static void fail(final AdSdkManager.ILoadAdvertDataListener listener, final int code) {
        MAIN.post(() -> listener.onAdFail(code));
    }

    private static void log(String message) {
        if (enableLog) {
            Log.d("AdSdkApi", message);
        }
    }
}
