/*
 * Keeps loaded ads per position in insertion-ordered lists and hands out the first still-valid
 * one, dropping destroyed entries along the way. Ads leave a list through getValidAd (destroyed
 * ones only), removeInvalid (any bean not valid, destroyed first) or clearPosition (every bean,
 * destroyed). A static table, filled from the AdWrapperRegistry type groups when the class loads,
 * maps ad type numbers to lifetimes in milliseconds and is read through getExpireTime.
 */
package com.nordelor.keyboard.ad.adsdk.cache;

import android.app.AlarmManager;

import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.base.AdCache;
import com.nordelor.keyboard.ad.adsdk.bean.AdCacheBean;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ui.frame.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 缓存广告Bean的池子
 */
public class AdCachePool implements AdCache {

    //=======广告配置有效时间=================================start

    private static HashMap<Integer, Long> expireTimes = new HashMap<>();

    static {
        // The groups do not share numbers, so each type gets one value; for example, 36 maps to 2
        // hours (7,200,000 ms) and 99 to 15 minutes (900,000 ms).
        putExpireTimes(AdWrapperRegistry.admobCustomTypes, 2 * AlarmManager.INTERVAL_HOUR);
        putExpireTimes(AdWrapperRegistry.mopubTypes, AlarmManager
                .INTERVAL_DAY);
        putExpireTimes(AdWrapperRegistry.adInfoTypes, AlarmManager.INTERVAL_DAY);
        putExpireTimes(AdWrapperRegistry.toutiaoTypes, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        putExpireTimes(AdWrapperRegistry.gdtTypes, AlarmManager.INTERVAL_FIFTEEN_MINUTES);

        // 81 and 103 belong to no group, so they are set one by one; 103 gets 3 hours (10,800,000
        // ms).
        expireTimes.put(81, AlarmManager.INTERVAL_DAY);
        expireTimes.put(103, 3 * AlarmManager.INTERVAL_HOUR);
    }

    private static void putExpireTimes(Integer[] types, long times) {
        for (int i = 0; i < types.length; i++) {
            expireTimes.put(types[i], times);
        }
    }

    //=======广告配置有效时间=================================end

    private HashMap<Integer, ArrayList<AdCacheBean>> adsByPosition = new HashMap<>();

    @Override
    public void addAd(int adPosId, AdCacheBean ad) {
        // Lists are created on first add; nothing checks for duplicates, so the same bean can be
        // added twice.
        ArrayList<AdCacheBean> broPosAds = adsByPosition.get(adPosId);
        if (broPosAds == null) {
            broPosAds = new ArrayList<>();
            adsByPosition.put(adPosId, broPosAds);
        }
        broPosAds.add(ad);
    }

    @Override
    public AdCacheBean getValidAd(int adPosId) {
        ArrayList<AdCacheBean> cache = adsByPosition.get(adPosId);
        if (cache != null && !cache.isEmpty()) {
            Iterator<AdCacheBean> iterator = cache.iterator();
            while (iterator.hasNext()) {
                AdCacheBean ad = iterator.next();
                if (ad != null) {
                    // The first valid bean is returned without being marked used, so repeated
                    // calls return it again. Beans that are only old or used stay in the list,
                    // because only destroyed ones are removed here.
                    if (ad.isValid()) {
                        return ad;
                    } else if (ad.isExpired()) {
                        //移除已销毁的广告
                        iterator.remove();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ArrayList<AdCacheBean> getAds(int adPosId) {
        // Returns the live list, or null for a position never added to; changes to it change the
        // cache.
        return adsByPosition.get(adPosId);
    }

    @Override
    public void clearPosition(int adPosId) {
        // Detaching the list first makes getValidAd return null for this position at once. The
        // list is then emptied, so anyone holding it from getAds sees it empty.
        ArrayList<AdCacheBean> cache = adsByPosition.remove(adPosId);
        if (cache != null && !cache.isEmpty()) {
            Iterator<AdCacheBean> iterator = cache.iterator();
            while (iterator.hasNext()) {
                AdCacheBean next = iterator.next();
                if (next != null) {
                    next.destroy();
                }
                iterator.remove();
            }
        }
    }

    @Override
    public void removeInvalid(int adPosId) {
        ArrayList<AdCacheBean> cache = adsByPosition.get(adPosId);
        if (cache != null && !cache.isEmpty()) {
            //开始移除无效的广告
            Iterator<AdCacheBean> iterator = cache.iterator();
            while (iterator.hasNext()) {
                AdCacheBean ad = iterator.next();
                // Used, timed-out and destroyed beans are all removed, each destroyed before
                // removal.
                if (ad != null && !ad.isValid()) {
                    ad.destroy();
                    iterator.remove();
                    //记录日志
                    if (AdModule.debugEnabled) {
                        String msg = String.format("[position:%d] removeInvalid--%s", adPosId, ad
                                .toString());
                        DebugLog.log("AdModule", msg);
                    }
                }
            }
        }
    }

    @Override
    public AdCacheBean findByKey(Object key, int adPosId) {
        AdCacheBean result = null;
        ArrayList<AdCacheBean> cacheBeens = adsByPosition.get(adPosId);
        if (cacheBeens != null && !cacheBeens.isEmpty()) {
            for (AdCacheBean bean : cacheBeens) {
                if (bean != null) {
                    AdSource wrapper = bean.getAdWrapper();
                    // Matches by equals on the wrapped object; the first hit wins, and null is
                    // returned when the position has no list or no match.
                    if (wrapper.getAdObject().equals(key)) {
                        result = bean;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static long getExpireTime(int adPosId) {
        // Gives 0 for ids not in the table, for example 999. The null check comes before unboxing,
        // so a missing entry cannot throw.
        return expireTimes.get(adPosId) == null ? 0 : expireTimes.get(adPosId);
    }
}
