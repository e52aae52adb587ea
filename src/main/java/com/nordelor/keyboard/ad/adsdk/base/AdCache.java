/*
 * Loaded ads are kept per position id. They are added, fetched one at a time by validity or key,
 * listed, pruned of invalid ones, or cleared.
 */
package com.nordelor.keyboard.ad.adsdk.base;

import com.nordelor.keyboard.ad.adsdk.bean.AdCacheBean;

import java.util.ArrayList;

/**
 * The loaded ads of every position.
 */
public interface AdCache {
    void addAd(int adPosId, AdCacheBean ad);

    AdCacheBean getValidAd(int adPosId);

    ArrayList<AdCacheBean> getAds(int adPosId);

    void clearPosition(int adPosId);

    void removeInvalid(int adPosId);

    AdCacheBean findByKey(Object key, int adPosId);
}
