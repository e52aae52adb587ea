/*
 * Holds one loaded ad source in a position's cache, along with its creation time and lifetime, and
 * reports whether it may still be handed out.
 */
package com.nordelor.keyboard.ad.adsdk.bean;

import com.nordelor.keyboard.ad.adsdk.result.AdSource;

/**
 * 各个位置缓存池中缓存的数据类
 */
public class AdCacheBean {

    private boolean used;//是否已被使用
    private AdSource adWrapper;

    private long createTime;

    private long validTime;//有效时间,毫秒为单位

    public AdCacheBean(AdSource adWrapper, long validTime) {
        this.adWrapper = adWrapper;
        this.createTime = System.currentTimeMillis();
        this.validTime = validTime;
    }

    public void markUsed() {
        used = true;
    }

    public boolean isValid() {
        // All three checks must pass: age within validTime (inclusive), not marked used, and
        // source not destroyed. For example, created at 1000 with validTime 5000, it is valid at
        // 6000 but not at 6001.
        return System.currentTimeMillis() - createTime <= validTime && !used &&!adWrapper.isDestroyed();
    }

    public boolean isExpired(){
        // Reflects only destruction of the source, not age or use.
        return adWrapper.isDestroyed();
    }

    public AdSource getAdWrapper() {
        return adWrapper;
    }

    public boolean destroy() {
        adWrapper.destroy();
        return true;
    }

    @Override
    public String toString() {
        return "AdCacheBean-isValid:" + isValid() + ",Object:" + adWrapper + ",createTime:" + createTime + ",validTime" +
                "" + validTime;
    }

    public void setWrapperFlag(boolean autoRefresh) {
        adWrapper.setAutoRefresh(autoRefresh);
    }
}
