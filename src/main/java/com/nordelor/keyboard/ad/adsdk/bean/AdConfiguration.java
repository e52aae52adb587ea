/*
 * Carries the per-position settings for loading and showing ads: position and virtual ids fixed at
 * construction, frequency and interval limits, source allow and deny sets, invalidation-on-click
 * or show flags, preload and cache switches, and per-network SDK configs. Most setters return this
 * so they can be chained after the constructor; setVirtualId, setAbOpen, setOuterAdLoader,
 * setTouTiaoConfig and setGdtConfig return void and end a chain. Numeric limits start at -1 until
 * set. Several fields have no setter in this class, so their getters report the initial value.
 * toString prints most fields for logging.
 */
package com.nordelor.keyboard.ad.adsdk.bean;

import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.params.OuterAdLoader;
import com.cs.bd.ad.sdk.AdmobAdConfig;
import com.cs.bd.ad.sdk.FacebookAdConfig;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

import java.util.HashMap;

public class AdConfiguration {

    /**
     * The -1 initializer is always overwritten by the constructor.
     */
    private int adPosition = -1;//广告位ID，
    private int apiVersion = -1;//广告接口版本号
    private int frequency = -1;//频率
    private long intervalTime = -1;//间隔时间
    private int intervalCount = -1;//间隔次数
    private long firstInterval = -1;//首次间隔
    private long installInterval = -1;//安装后间隔
    private boolean abOpen = false;
    private int virtualId;
    private int dilutionTimes;
    /**
     * Nothing in this class assigns it after initialization, so getRequestType returns 1.
     */
    private int requestType = 1;//请求类型
    private boolean isPreloadImage = false;//是否开启预加载图片
    private long showTimeout = -1;//广告展示超时时间
    private int priorityAdType = -1;//广告置顶类型
    /**
     * cacheTime, minMemory, stopRefresh and bannerAdRefreshTime have no setter here, so they keep
     * Java defaults (0 or false), which isStopRefresh and getBannerAdRefreshTime report.
     */
    private long cacheTime;//缓存时长
    private long minMemory;//最小可剩RAM
    private boolean stopRefresh;//是否停用主动刷新
    private long bannerAdRefreshTime;//banner广告特有的刷新时间
    private AdIntervalConfig intervals;
    private int retryTimes = -1;//广告错误重试次数
    /**
     * Keyed by ad type; nothing in this class fills it, so it stays null and getIntervalOrDefault
     * falls back to the caller's default.
     */
    private HashMap<Integer, Long> intervalByType;//不同广告类型的分开展示间隔
    private AdSet filterAdSet;//黑名单广告源
    private AdSet supportAdSet;//白名单广告源
    private boolean clickEnforceInvalid;//点击后强制失效
    private boolean showEnforceInvalid;//展示后强制失效
    private boolean needPreloadAd = false;//是否需要广告预加载
    private boolean cacheEnabled = true;
    private String entranceId;
    private OuterAdLoader outerAdLoader;//外部广告加载器
    private FacebookAdConfig facebookConfig;//Facebook广告配置信息
    private AdmobAdConfig admobConfig;//Admob广告配置信息
    private TouTiaoAdCfg touTiaoConfig;//头条广告配置信息
    private GdtAdCfg gdtConfig;//广点通广告

    /**
     * Only adPosition and virtualId are required; every other field keeps its initializer until a
     * setter runs.
     */
    public AdConfiguration(int adPosition, int virtualId) {
        this.adPosition = adPosition;
        this.virtualId = virtualId;
    }

    /**
     * Stored as given, null included; getFilterAdSet returns this same reference.
     */
    public AdConfiguration setFilterAdSet(AdSet filterAdSet) {
        this.filterAdSet = filterAdSet;
        return this;
    }

    /**
     * Stored as given, null included; getSupportAdSet returns this same reference.
     */
    public AdConfiguration setSupportAdSet(AdSet supportAdSet) {
        this.supportAdSet = supportAdSet;
        return this;
    }

    public AdConfiguration setFrequency(int frequency) {
        this.frequency = frequency;
        return this;
    }

    public AdConfiguration setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    public AdConfiguration setFirstInterval(long firstInterval) {
        this.firstInterval = firstInterval;
        return this;
    }

    public AdConfiguration setClickEnforceInvalid(boolean clickEnforceInvalid) {
        this.clickEnforceInvalid = clickEnforceInvalid;
        return this;
    }

    public boolean isClickEnforceInvalid() {
        return clickEnforceInvalid;
    }

    public AdConfiguration setShowEnforceInvalid(boolean showEnforceInvalid) {
        this.showEnforceInvalid = showEnforceInvalid;
        return this;
    }

    public long getBannerAdRefreshTime() {
        return bannerAdRefreshTime;
    }

    public boolean isShowEnforceInvalid() {
        return showEnforceInvalid;
    }

    public AdSet getFilterAdSet() {
        return filterAdSet;
    }

    public AdSet getSupportAdSet() {
        return supportAdSet;
    }

    /**
     * 获取指定类型的展示间隔，未配置时返回默认值
     */
    public long getIntervalOrDefault(int adType, long def) {
        // A null map and a missing key both give def. For example, getIntervalOrDefault(36, 5000)
        // with no entry for 36 returns 5000.
        if (intervalByType == null) {
            return def;
        }
        Long interval = intervalByType.get(adType);
        // The Long is unboxed only when non-null, so a missing key cannot throw here.
        return interval == null ? def : interval;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public long getFirstInterval() {
        return firstInterval;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public int getVirtualId() {
        return virtualId;
    }

    /**
     * virtualId is the one constructor value that can change later; this setter does not return
     * this.
     */
    public void setVirtualId(int virtualId) {
        this.virtualId = virtualId;
    }

    public boolean isNeedPreloadAd() {
        return needPreloadAd;
    }

    /** Ask for the next ad as soon as this one is shown. */
    public AdConfiguration setPreloadEnabled(boolean preload) {
        // Stored in needPreloadAd, which starts false and is read back by isNeedPreloadAd.
        this.needPreloadAd = preload;
        return this;
    }

    /** Off: a shown ad is used up, so each display needs a fresh load. */
    public AdConfiguration setCacheEnabled(boolean cacheEnabled) {
        // The field starts true; this class only stores the flag for isCacheEnabled to report.
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public AdIntervalConfig getIntervals() {
        return intervals;
    }

    /** The banner's native view binder ids (see AdRequester.buildMoPubConfig). */
    public AdConfiguration setBannerParams(AdIntervalConfig intervals) {
        // Pairs with getIntervals, which returns this same AdIntervalConfig; the field stays null
        // until this is called.
        this.intervals = intervals;
        return this;
    }

    /**
     * Returns void, so it cannot be chained like most setters.
     */
    public void setAbOpen(boolean abOpen) {
        this.abOpen = abOpen;
    }

    public boolean isAbOpen() {
        return this.abOpen;
    }

    /**
     * retryTimes stays -1 until this is called.
     */
    public AdConfiguration setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    /**
     * facebookConfig is not assigned in this class, so its getter returns null.
     */
    public FacebookAdConfig getFacebookConfig() {
        return facebookConfig;
    }

    public AdConfiguration setAdmobConfig(AdmobAdConfig admobConfig) {
        this.admobConfig = admobConfig;
        return this;
    }

    public AdmobAdConfig getAdmobConfig() {
        return admobConfig;
    }

    public String getEntranceId() {
        return entranceId;
    }

    public boolean isStopRefresh() {
        return stopRefresh;
    }

    /**
     * Returns void and ends a setter chain, as do setTouTiaoConfig and setGdtConfig.
     */
    public void setOuterAdLoader(OuterAdLoader outerAdLoader) {
        this.outerAdLoader = outerAdLoader;
    }

    public OuterAdLoader getOuterAdLoader() {
        return outerAdLoader;
    }

    public TouTiaoAdCfg getTouTiaoConfig() {
        return touTiaoConfig;
    }

    public void setTouTiaoConfig(TouTiaoAdCfg touTiaoConfig) {
        this.touTiaoConfig = touTiaoConfig;
    }

    public GdtAdCfg getGdtConfig() {
        return gdtConfig;
    }

    public void setGdtConfig(GdtAdCfg gdtConfig) {
        this.gdtConfig = gdtConfig;
    }

    /**
     * cacheEnabled, intervals, intervalByType and the TouTiao and Gdt configs are not printed, so
     * they never show in these logs.
     */
    @Override
    public String toString() {
        return "AdConfiguration{" +
                "adPosition=" + adPosition +
                ", apiVersion=" + apiVersion +
                ", frequency=" + frequency +
                ", intervalTime=" + intervalTime +
                ", intervalCount=" + intervalCount +
                ", firstInterval=" + firstInterval +
                ", installInterval=" + installInterval +
                ", abOpen=" + abOpen +
                ", virtualId=" + virtualId +
                ", dilutionTimes=" + dilutionTimes +
                ", requestType=" + requestType +
                ", isPreloadImage=" + isPreloadImage +
                ", showTimeout=" + showTimeout +
                ", priorityAdType=" + priorityAdType +
                ", filterAdSet=" + filterAdSet +
                ", supportAdSet=" + supportAdSet +
                ", needPreloadAd=" + needPreloadAd +
                ", clickEnforeInvalid=" + clickEnforceInvalid +
                ", showEnforeInvalid=" + showEnforceInvalid +
                ", retryTimes=" + retryTimes +
                ", facebookAdConfig=" + facebookConfig +
                ", admobAdConfig=" + admobConfig +
                ", entranceId='" + entranceId + '\'' +
                ", cacheTime=" + cacheTime +
                ", minMemory=" + minMemory +
                ", stopRefrsh=" + stopRefresh +
                ", bannerAdRefreshTime=" + bannerAdRefreshTime +
                ", outerAdloader=" + outerAdLoader +
                '}';
    }
}
