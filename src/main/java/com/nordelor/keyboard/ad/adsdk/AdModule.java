/*
 * Drives ad loading for one position: it holds that position's configuration, a shared cache, an
 * optional requestor that can veto or adjust requests, and a list of lifecycle listeners.
 * startRequest either hands listeners a still-valid cached ad or sends a request through the
 * loader chosen by the configured request type. The AdRequest callbacks it implements store
 * results in the cache, mark entries used, retry or preload, and fan each event out to the
 * listeners. The state field blocks overlapping requests, and a main-looper handler delivers load
 * results and runs the delayed stop of auto-refresh.
 */
package com.nordelor.keyboard.ad.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.base.AdCache;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.base.AdLoader;
import com.nordelor.keyboard.ad.adsdk.base.AdRequest;
import com.nordelor.keyboard.ad.adsdk.bean.AdCacheBean;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.cache.AdCachePool;
import com.nordelor.keyboard.ad.adsdk.cache.AdStrategyFactory;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.AdSdkLogUtils;
import com.cs.bd.ad.sdk.AdmobAdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdModule implements AdRequest {

    public static final boolean debugEnabled = !DebugLog.isDebug();

    // 模块状态：1 请求中，3 请求结束
    private int state = 2;

    /**
     * Built in the constructor from position and virtualId, and handed by reference to every
     * listener call and to the requestor.
     */
    private AdConfiguration config = null;
    private AdCache cache = null;

    /**
     * Optional; when set, each startRequest first pushes the config into it and then lets it
     * refuse the request through isAvailable.
     */
    private AdRequestListener requestor;

    /**
     * Copy-on-write so that listeners can be added or removed while a dispatch loop runs,
     * including from the handler thread, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AdLifeCycle> lifecycleListeners;

    /**
     * Reset to 0 only when startRequest sends a fresh request; onFail counts retries against
     * config.getRetryTimes().
     */
    private int retryCount;

    /**
     * Defaults to the application context; loadModule may swap in an activity-bearing one, and
     * resetState restores the default after each finished request.
     */
    private Context context = CoolKeyboardApplication.getAppContext();

    /**
     * Main-looper handler: message 8 stops auto-refresh, and dispatchLoaded posts through it so
     * onAdLoaded always arrives on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    stopAutoRefresh();
                    break;
            }
        }
    };

    public AdModule(int position, int virtualId, AdCache cache) {
        lifecycleListeners = new CopyOnWriteArrayList<>();
        config = new AdConfiguration(position, virtualId);
        this.cache = cache;
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Clears the wrapper flag on every cached entry of this position; a null list from the cache
     * is tolerated.
     */
    private void stopAutoRefresh() {
        ArrayList<AdCacheBean> beens = cache.getAds(getPosition());
        if (beens != null) {
            for (AdCacheBean bean : beens) {
                if (debugEnabled) {
                    DebugLog.i("AdModule", String.format("[position:%d] stopAdAutoRefresh", getPosition()));
                }
                bean.setWrapperFlag(false);
            }
        }
    }

    /**
     * Duplicates are dropped by equals-based contains, so adding the same listener twice gives one
     * callback per event.
     */
    public void addLifecycleListener(@NonNull AdLifeCycle adLifeCycle) {
        if (!lifecycleListeners.contains(adLifeCycle)) {
            lifecycleListeners.add(adLifeCycle);
        }
        if (debugEnabled) {
            DebugLog.i("AdModule",
                    String.format("[position:%d] addLifecycleListener--[size:%d]", config.getAdPosition(), lifecycleListeners.size()));
        }
    }

    public void removeLifecycleListener(@NonNull AdLifeCycle adLifeCycle) {
        lifecycleListeners.remove(adLifeCycle);
    }

    /**
     * 延时停止广告自动刷新
     */
    public void scheduleRefresh() {
        // Removing a pending message 8 first restarts the countdown, so repeated calls push the
        // stop further out instead of stacking; a refresh time of 600000 ms logs as 10 min.
        if (handler.hasMessages(8)) {
            handler.removeMessages(8);
        }
        handler.sendEmptyMessageDelayed(8, config.getBannerAdRefreshTime());
        if (debugEnabled) {
            DebugLog.i("AdModule", String.format("[position:%d] stopAdAutoRefreshDelay--[delay:%d min]",
                    getPosition(), config.getBannerAdRefreshTime() / 1000 / 60));
        }
    }


    /**
     * The callback edits the live config, not a copy; a null callback just returns it unchanged.
     * Changes reach the requestor at the next startRequest, through applyConfig.
     */
    public AdConfiguration updateConfig(AdConfigCallback callback) {
        if (callback != null) {
            callback.configure(config);
            if (debugEnabled) {
                DebugLog.i("AdModule",
                        String.format("[position:%d] updateConfig--[config:%s]", config.getAdPosition(), config.toString()));
            }
        }
        return config;
    }

    public void setAdmobConfig(AdmobAdConfig admobConfig) {
        config.setAdmobConfig(admobConfig);
    }

    public void setRequestor(AdRequestListener requestor) {
        this.requestor = requestor;
    }

    public int getPosition() {
        return config.getAdPosition();
    }

    public int getVirtualId() {
        return config.getVirtualId();
    }


    /**
     * Returns false with status 0 when a request is already running ("isrequesting") or the
     * requestor refuses, passing on its message. Returns true either after sending a request, with
     * status 1, or after delivering a cached ad as loaded with fromCache true; the cache path
     * sends no status.
     */
    public boolean startRequest() {
        if (isRequesting()) {
            if (debugEnabled) {
                DebugLog.i("AdModule", String.format("[position:%d] 正在请求", getPosition()));
            }
            dispatchStatus(0, "isrequesting");
            return false;
        }
        // Runs before the availability check, so the requestor judges availability with the
        // current config.
        applyConfig(config);
        if (requestor != null && !requestor.isAvailable()) {
            dispatchStatus(0, requestor.getErrorMessage());
            if (debugEnabled) {
                DebugLog.w("AdModule",
                        String.format("[position:%d] startRequest fail--[msg:%s]", getPosition(), requestor.getErrorMessage()));
            }
            return false;
        }
        AdCacheBean cacheBean = cache.getValidAd(getPosition());
        if (cacheBean == null) {
            // A user-started request gets the full retry budget again; retries from onFail never
            // come through here.
            retryCount = 0;
            sendRequest();
            dispatchStatus(1, null);
            return true;
        } else {
            if (debugEnabled) {
                DebugLog.i("AdModule",
                        String.format("[position:%d] 存在缓存--[%s]", getPosition(), cacheBean.toString()));
            }
            dispatchLoaded(1, cacheBean.getAdWrapper(), true);
            return true;
        }
    }

    private void applyConfig(AdConfiguration config) {
        if (requestor != null) {
            requestor.applyConfig(config);
        }
    }


    public AdSource getAd() {
        AdCacheBean cacheBean = getCachedEntry();
        if (cacheBean != null) {
            return cacheBean.getAdWrapper();
        }
        return null;
    }

    /**
     * Order matters: pending handler messages, queued load deliveries included, are dropped, then
     * onAdReset goes out before the listener list is emptied, so current listeners still hear the
     * reset.
     */
    public void destroy() {
        cache.clearPosition(getPosition());
        handler.removeCallbacksAndMessages(null);
        notifyDestroy();
        lifecycleListeners.clear();
    }


    /**
     * state is set to 1 before loading, so a startRequest during the load is refused. The loader
     * is looked up on every send, so a changed request type takes effect on the next request or
     * retry.
     */
    private void sendRequest() {
        if (debugEnabled) {
            DebugLog.w("AdModule", String.format("[position:%d] startRequest--[vituriId:%d]", getPosition(), getVirtualId()));
        }
        state = 1;
        AdLoader loader = getLoader();
        loader.load(this, this, context);
    }

    /**
     * Ends the requesting state and drops any activity context, so an activity given to loadModule
     * serves only one request cycle.
     */
    private void resetState() {
        context = CoolKeyboardApplication.getAppContext();
        state = 3;
    }

    /**
     * 按请求类型获取加载器
     */
    private AdLoader getLoader() {
        AdLoader adLoader = AdStrategyFactory.getStrategy(config.getRequestType());
        return adLoader;
    }

    private AdCacheBean getCachedEntry() {
        return cache.getValidAd(config.getAdPosition());
    }

    /**
     * Uses the interval configured for the ad's type, else the cache pool's default expiry for
     * that type; a null source gets 0.
     */
    private long getCacheTime(AdSource adSource) {
        if (adSource == null) {
            return 0;
        }
        return config.getIntervalOrDefault(adSource.getType(), AdCachePool.getExpireTime(adSource.getType()));
    }

    /**
     * A negative retryTimes turns retries off; 0 is enabled but still allows none, since
     * shouldRetry needs retryCount below it.
     */
    private boolean isRetryEnabled() {
        return config.getRetryTimes() >= 0;
    }

    /**
     * With retryTimes 2: the first failure sees 0 < 2 and retries (count 1), the second sees 1 < 2
     * and retries (count 2), and the third sees 2 < 2 and reports failure, so there are three
     * loads in all.
     */
    private boolean shouldRetry() {
        return isRetryEnabled() && retryCount < config.getRetryTimes();
    }

    private boolean isRequesting() {
        return state == 1;
    }

    @Override
    public void onSuccess(boolean cached, List<AdSource> ads) {
        if (debugEnabled) {
            DebugLog.w("AdModule", String.format("[position:%d] onAdSuccess--[%s]", getPosition(), ads.toString()));
        }
        for (AdSource adSource : ads) {
            AdCacheBean cacheEntry = new AdCacheBean(adSource, getCacheTime(adSource));
            cache.addAd(getPosition(), cacheEntry);
        }
        resetState();
        dispatchLoaded(1, ads.get(0), false);
        // With stop-refresh configured, every successful load restarts the delayed stop of
        // auto-refresh.
        if (config.isStopRefresh()) {
            scheduleRefresh();
        }
    }

    @Override
    public void onFail(int errorCode) {
        if (shouldRetry()) {
            if (debugEnabled) {
                DebugLog.w("AdModule", String.format("[position:%d] onAdFail，自动重连第%d次，reason:%s", getPosition(), retryCount, AdSdkLogUtils.getFailStatusDescription(errorCode)));
            }
            sendRequest();
            retryCount++;
        } else {
            resetState();// 状态
            dispatchFailed(0, String.valueOf(errorCode));
            if (debugEnabled) {
                DebugLog.w("AdModule", String.format("[position:%d] onAdFail，reason:%s", getPosition(), AdSdkLogUtils.getFailStatusDescription(errorCode)));
            }
        }
    }

    @Override
    public void onShowed(Object ad) {
        if (debugEnabled) {
            DebugLog.w("AdModule", String.format("[position:%d] onAdShowed--[%s]", getPosition(), ad.toString()));
        }
        if (requestor != null) {
            requestor.onShown();
        }
        AdCacheBean adCacheBean = cache.findByKey(ad, config.getAdPosition());
        if (adCacheBean != null) {
            AdSource adSource = adCacheBean.getAdWrapper();
            if (adSource.isInterstitial() || config.isShowEnforceInvalid() || !config.isCacheEnabled()) {
                adCacheBean.markUsed();// 设置为已使用
            }

            dispatchShowed(adSource);
        }

        // Preloading calls sendRequest directly, skipping startRequest's in-progress and cache
        // checks, and does not reset retryCount.
        if (config.isNeedPreloadAd()) {//需要预加载
            sendRequest();
            dispatchStatus(1, null);
        }
    }

    @Override
    public void onClicked(Object ad) {
        if (debugEnabled) {
            DebugLog.w("AdModule",
                    String.format("[position:%d] onAdClicked--[%s]", getPosition(), ad.toString()));
        }
        AdCacheBean adCacheBean = cache.findByKey(ad, config.getAdPosition());
        if (adCacheBean != null) {
            if (config.isClickEnforceInvalid()) {
                adCacheBean.markUsed();// 设置为已使用
            }
            dispatchClicked(adCacheBean.getAdWrapper());
        }
    }

    @Override
    public void onClosed(Object ad) {
        if (debugEnabled) {
            DebugLog.w("AdModule", String.format("[position:%d] onAdClosed--[%s]", getPosition(), ad.toString()));
        }
        AdCacheBean adCacheBean = cache.findByKey(ad, config.getAdPosition());
        if (adCacheBean != null) {
            AdSource adSource = adCacheBean.getAdWrapper();

            if (adSource != null) {
                dispatchClosed(adSource);
                if (adSource.isInterstitial() || adSource.isVideoType()) {
                    onDestroy(ad);
                }
            }
        }
    }

    @Override
    public void onVideoFinished(Object ad) {
        AdCacheBean adCacheBean = cache.findByKey(ad, config.getAdPosition());
        if (adCacheBean != null) {
            for (AdLifeCycle listener : lifecycleListeners) {
                listener.onAdPlayFinished(config, adCacheBean.getAdWrapper());
            }
        }
    }

    /**
     * Prunes every invalid entry of the position, not just the given ad, then tells listeners
     * onAdReset.
     */
    public void onDestroy(Object ad) {
        if (debugEnabled) {
            DebugLog.w("AdModule", String.format("[position:%d] onAdDestroy--[%s]", getPosition(), ad.toString()));
        }
        cache.removeInvalid(getPosition());
        notifyDestroy();
    }

    /**
     * The first argument is a status, not a position: 1 after a request is sent, 0 when
     * startRequest refuses.
     */
    private void dispatchStatus(int position, String msg) {
        for (AdLifeCycle listener : lifecycleListeners) {
            listener.onAdLoadStart(position, msg, config);
        }
    }

    /**
     * Posted rather than called, so onAdLoaded reaches listeners on the main thread after
     * startRequest or onSuccess has returned; the other dispatches run on the caller's thread.
     */
    private void dispatchLoaded(final int status, final AdSource adSource, final boolean fromCache) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AdLifeCycle listener : lifecycleListeners) {
                    listener.onAdLoaded(status, adSource, fromCache, config);
                }
            }
        });
    }

    private void dispatchFailed(int position, String msg) {
        for (AdLifeCycle listener : lifecycleListeners) {
            listener.onAdLoadFailed(position, msg, config);
        }
    }

    private void dispatchShowed(AdSource adSource) {
        for (AdLifeCycle listener : lifecycleListeners) {
            listener.onAdShown(config, adSource);
        }
    }

    private void dispatchClicked(AdSource adSource) {
        for (AdLifeCycle listener : lifecycleListeners) {
            listener.onAdClicked(config, adSource);
        }
    }

    private void dispatchClosed(AdSource adSource) {
        for (AdLifeCycle listener : lifecycleListeners) {
            listener.onAdClosed(config, adSource);
        }
    }

    private void notifyDestroy() {
        for (AdLifeCycle listener : lifecycleListeners) {
            listener.onAdReset();
        }
    }
}
