/*
 * Keeps one process-wide registry of ad modules keyed by ad position, and one cache that every
 * module it creates writes into. Callers first call initModule to create or reuse the module for a
 * position and configure it through the created/updated callback, then call loadModule to start a
 * request. Ads are later read back from the shared cache by position through getAd, getAds or
 * findAd. destroyModule drops both the registry entry and the cached ads for a position, while
 * clearAds and releaseAds touch only the cache.
 */
package com.nordelor.keyboard.ad.adsdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.nordelor.keyboard.ad.adsdk.base.AdCache;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdCacheBean;
import com.nordelor.keyboard.ad.adsdk.cache.AdCachePool;
import com.nordelor.keyboard.ad.adsdk.cache.AdObjectCache;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.SdkAdContext;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    /**
     * Gates only the DebugLog calls in this class and is fixed once at class load from the
     * negation of DebugLog.isDebug().
     */
    public static final boolean debugEnabled = !DebugLog.isDebug();

    /** Told the result of a purchase (result code 1: it went through) of the product id pkg. */
    public interface PayResultListener {
        void onPayResult(int resultCode, String pkg);
    }

    /**
     * Maps ad position to its AdModule; getModule returns null for a position that was never
     * initialised or was destroyed.
     */
    private AdObjectCache registry;
    /**
     * Passed to every module created here, so what a module stores is what getAd, getAds and
     * findAd read.
     */
    private AdCache cache;

    private static AdManager instance;

    /**
     * Lazy singleton; synchronized so concurrent first calls cannot build two registries and two
     * caches.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
        registry = new AdObjectCache();
        cache = new AdCachePool();
    }

    /**
     * An existing module is reused as is, and its virtualId and config are left untouched, with
     * only onUpdated called. Otherwise a module is built on the shared cache and onCreated lets
     * the caller configure it. The whole method, callbacks included, runs under the lock.
     */
    public synchronized AdModule initModule(int position, int virtualId, AdLoadCallback callback) {
        AdModule adModule = getModule(position);
        if (adModule != null) {
            if (callback != null) {
                if (debugEnabled) {
                    DebugLog.i("AdModule", String.format("[position:%d] updateModule--[%s]", position, adModule.toString()));
                }
                callback.onUpdated(adModule);
            }
        } else {
            // Registered before onCreated runs, so getModule already finds the new module from
            // inside that callback.
            adModule = new AdModule(position, virtualId, cache);
            registry.put(position, adModule);
            if (callback != null) {
                callback.onCreated(adModule);
                if (debugEnabled) {
                    DebugLog.i("AdModule", String.format("[position:%d] initModule--[%s]", position, adModule.toString()));
                }
            }
        }
        return adModule;
    }

    public void loadModule(int position) {
        loadModule(position, null);
    }

    /**
     * Silently does nothing when no module is registered, so initModule must come first. With an
     * activity, the module's context is swapped for one carrying both the application context and
     * the activity; the module restores the application context when the request finishes.
     */
    public void loadModule(int position, Activity activity) {
        AdModule adModule = getModule(position);
        if (adModule != null) {
            if (activity != null) {
                adModule.setContext(new SdkAdContext(activity.getApplicationContext(), activity) {
                    @Override
                    public boolean needPassActivity2FbNativeAd() {
                        return true;
                    }
                });
            }
            // May answer from a still-valid cached ad instead of sending a new request.
            adModule.startRequest();
        }
    }

    /**
     * 添加一个监听
     *
     * @param position 广告位Id
     */
    public void addLifecycleListener(int position, @NonNull AdLifeCycle listener) {
        AdModule adModule = getModule(position);
        if (adModule != null) {
            adModule.addLifecycleListener(listener);
        }
    }

    // ====================== Global Ad =======================

    public AdSource getAd(int position) {
        // Only a valid cache entry counts; null means nothing usable is cached for the position.
        AdCacheBean adCacheBean = getCacheEntry(position);
        if (adCacheBean != null) {
            return adCacheBean.getAdWrapper();
        }
        return null;
    }

    public List<AdSource> getAds(int position) {
        ArrayList<AdCacheBean> adCacheBeans = cache.getAds(position);
        ArrayList<AdSource> sources = new ArrayList<>();
        for (AdCacheBean bean : adCacheBeans) {
            sources.add(bean.getAdWrapper());
        }
        return sources;
    }

    private AdCacheBean getCacheEntry(int position) {
        return cache.getValidAd(position);
    }

    /**
     * Maps a raw ad object reported by the SDK back to its wrapper within one position.
     */
    public AdSource findAd(Object ad, int position) {
        AdCacheBean adCacheBean = cache.findByKey(ad, position);
        if (adCacheBean != null) {
            return adCacheBean.getAdWrapper();
        }
        return null;
    }

    public AdModule getModule(int position) {
        AdModule adModule = registry.get(position);
        return adModule;
    }

    /**
     * 清除广告缓存
     */
    public void clearAds(int position) {
        // Empties the cache for the position but keeps the module registered, so loadModule still
        // works afterwards.
        cache.clearPosition(position);
    }

    /**
     * Asks the cache to drop only its invalid entries for the position; valid ones and the module
     * stay.
     */
    public void releaseAds(int position) {
        cache.removeInvalid(position);
    }

    /**
     * Forgets the module, so a later initModule for this position builds a fresh one and runs
     * onCreated again.
     */
    public void destroyModule(int position) {
        registry.remove(position);
        cache.clearPosition(position);
        if (debugEnabled) {
            DebugLog.w("AdModule", String.format("[position:%d] destroyModule", position));
        }
    }
}
