/*
 * Turns a raw ad object from one of several ad SDKs into the matching AdSource wrapper and stamps
 * it with a numeric ad type. When the class loads, three arrays are read in parallel by index:
 * adClasses[i] maps to wrapperClasses[i], and wrapperClasses[i] maps to adTypes[i]. wrap looks up
 * the object's exact class, falls back to instanceof checks on TouTiao types, then builds the
 * wrapper reflectively. AdCachePool reads several of the type groups here to assign lifetimes per
 * type.
 */
package com.nordelor.keyboard.ad.adsdk.cache;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.nordelor.keyboard.ad.adsdk.result.ActivityAd;
import com.nordelor.keyboard.ad.adsdk.result.AdInfoBeanWrapper;
import com.nordelor.keyboard.ad.adsdk.result.AdInfoSource;
import com.nordelor.keyboard.ad.adsdk.result.AdMobBannerSource;
import com.nordelor.keyboard.ad.adsdk.result.AdMobContentSource;
import com.nordelor.keyboard.ad.adsdk.result.AdMobInstallSource;
import com.nordelor.keyboard.ad.adsdk.result.AdMobInterstitialSource;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.AdSourcePlaceholder;
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo;
import com.nordelor.keyboard.ad.adsdk.result.CsAdWrapper;
import com.nordelor.keyboard.ad.adsdk.result.CustomAdSource;
import com.nordelor.keyboard.ad.adsdk.result.DrawFeedAdSource;
import com.nordelor.keyboard.ad.adsdk.result.FeedAdData;
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource;
import com.nordelor.keyboard.ad.adsdk.result.GdtInterstitialSource;
import com.nordelor.keyboard.ad.adsdk.result.MoPubBannerSource;
import com.nordelor.keyboard.ad.adsdk.result.MoPubNativeSource;
import com.nordelor.keyboard.ad.adsdk.result.NativeExpressAdSource;
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData;
import com.nordelor.keyboard.ad.adsdk.result.TTNativeExpressWrapper;
import com.nordelor.keyboard.ad.adsdk.result.TouTiaoInterstitialSource;
import com.nordelor.keyboard.ad.adsdk.result.ToutiaoSplashWrapper;
import com.cs.bd.ad.bean.AdInfoBean;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;

public class AdWrapperRegistry {

    //=======广告类对应广告封装类的注册信息=================================start

    /**
     * 一串广告对象类
     */
    public static final Class[] adClasses = new Class[]{

            NativeAppInstallAd.class,
            NativeContentAd.class,
            InterstitialAd.class,
            AdView.class,
            NativeAd.class,
            MoPubView.class,
            AdInfoBean.class,
            CsAdWrapper.class,
            AdSourcePlaceholder.class,
            TTNativeExpressWrapper.class,
            TTFeedAd.class,
            TTSplashAd.class,
            TTFullScreenVideoAd.class,
            TTNativeExpressAd.class,
            UnifiedInterstitialAD.class,
            UnifiedBannerView.class,
            NativeExpressADView.class,
            TTRewardVideoAd.class,
            TTDrawFeedAd.class
    };

    /**
     * 上述广告包装类
     */
    public static final Class[] wrapperClasses = new Class[]{
            AdMobInstallSource.class,
            AdMobContentSource.class,
            AdMobInterstitialSource.class,
            AdMobBannerSource.class,
            MoPubNativeSource.class,
            MoPubBannerSource.class,
            AdInfoSource.class,
            AdInfoBeanWrapper.class,
            CustomAdSource.class,
            TouTiaoInterstitialSource.class,
            FeedAdData.class,
            ToutiaoSplashWrapper.class,
            ActivityAd.class,
            BannerAdInfo.class, GdtInterstitialSource.class, GdtBannerSource.class,
            NativeExpressAdSource.class,
            RewardVideoAdData.class, DrawFeedAdSource.class
    };

    /**
     * 上述广告对象的类型注册信息
     */
    public static final Integer[] adTypes = new Integer[]{
            36,//0
            37,//1
            35,//2
            34,//3
            49,//4
            50,//5
            65,//6
            81,//7
            38,//8
            99,//9
            101,//10
            103,//11
            104,//12
            105,//13
            115,//14
            114,//15
            121,//16
            102,//17
            112};//18

    //广告类型组
    public static final Integer[] admobMopubAdInfoTypes = new Integer[]{

            36,
            37,
            35,
            34,
            49,
            50,
            51,
            65

    };

    /**
     * AdCachePool gives each of these types a lifetime of 2 hours.
     */
    public static final Integer[] admobCustomTypes = new Integer[]{

            36,
            37,
            35,
            34,
            38
    };

    /**
     * AdCachePool gives these types one day.
     */
    public static final Integer[] mopubTypes = new Integer[]{

            49,
            50,
            51
    };

    /**
     * AdCachePool gives this type one day.
     */
    public static final Integer[] adInfoTypes = new Integer[]{

            65
    };

    /**
     * AdCachePool gives these types 15 minutes; 103 is not listed here, and AdCachePool sets it to
     * 3 hours separately.
     */
    public static final Integer[] toutiaoTypes = new Integer[]{
            99,
            101,
            104,
            105,
            102,
            112
    };

    /**
     * AdCachePool gives these types 15 minutes.
     */
    public static final Integer[] gdtTypes = new Integer[]{
            115,
            114,
            121
    };

    //=======广告类对应广告封装类的注册信息=================================end

    /**
     * 广告类对应封装后广告类的映射
     */
    private static HashMap<Class, Class> classToWrapper;

    /**
     * Keyed by wrapper class rather than ad class, so the type follows whichever wrapper wrap
     * chooses.
     */
    private static HashMap<Class, Integer> classToAdType;

    //注册
    static {
        // Both maps must exist before the loop, because registerWrapper and registerAdType write
        // into them.
        classToAdType = new HashMap<>();
        classToWrapper = new HashMap<>();
        // The loop runs over adClasses.length, so wrapperClasses and adTypes need at least as many
        // entries, matched by position. For example, index 11 maps TTSplashAd to
        // ToutiaoSplashWrapper and that to 103; index 7 maps CsAdWrapper to AdInfoBeanWrapper and
        // that to 81.
        for (int i = 0; i < adClasses.length; i++) {
            registerWrapper(adClasses[i], wrapperClasses[i]);
            registerAdType(wrapperClasses[i], adTypes[i]);
        }
    }

    /**
     * 注册广告封装类
     */
    public static void registerWrapper(Class adClass, Class wrapperClass) {
        // Public, so later callers can add or replace a mapping; a second call for the same
        // adClass overwrites the first.
        classToWrapper.put(adClass, wrapperClass);
    }

    /**
     * 注册广告装类对应的广告类别
     */
    public static void registerAdType(Class wrapperClass, int adType) {
        // wrap reads this map after choosing a wrapper class, so every wrapper wrap can choose
        // needs an entry here.
        classToAdType.put(wrapperClass, adType);
    }

    /**
     * 广告类对象封装
     */
    public static AdSource wrap(Object adObject) {

        AdSource result = null;

        // adObject must be non-null, since getClass is called on it. The lookup is by exact class,
        // so a subclass or an SDK implementation of a listed interface misses here and falls
        // through to the instanceof checks.
        Class wClass = classToWrapper.get(adObject.getClass());
        if (wClass == null) {
            // TTDrawFeedAd is tested before TTFeedAd, so an object that is both gets
            // DrawFeedAdSource. The remaining checks cover full-screen video, splash, native
            // express and reward video objects.
            if (adObject instanceof TTDrawFeedAd) {
                wClass = DrawFeedAdSource.class;
            } else if (adObject instanceof TTFeedAd) {
                wClass = FeedAdData.class;
            } else if (adObject instanceof TTFullScreenVideoAd) {
                wClass = ActivityAd.class;
            } else if (adObject instanceof TTSplashAd) {
                wClass = ToutiaoSplashWrapper.class;
            } else if (adObject instanceof TTNativeExpressAd) {
                wClass = BannerAdInfo.class;
            } else if (adObject instanceof TTRewardVideoAd) {
                wClass = RewardVideoAdData.class;
            } else {
                // An object that matches nothing gets null rather than an exception.
                return null;
            }
        }

        try {
            // newInstance needs an accessible no-argument constructor. On InstantiationException
            // or IllegalAccessException the trace is printed and null is returned, since result
            // was never set.
            result = (AdSource) wClass.newInstance();
            result.setAdObject(adObject);
            // The type comes from the chosen wrapper class; for example, a TTFeedAd implementation
            // routed to FeedAdData gets 101.
            result.setType(classToAdType.get(wClass));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
}
