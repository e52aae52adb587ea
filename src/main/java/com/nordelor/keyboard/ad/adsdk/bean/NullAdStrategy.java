/*
 * Supplies a loader that requests nothing: load ignores its arguments and returns false, so no ad
 * is loaded.
 */
package com.nordelor.keyboard.ad.adsdk.bean;

import android.content.Context;

import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.base.AdLoader;
import com.nordelor.keyboard.ad.adsdk.base.AdRequest;

/**
 * 广告位 2 使用的空策略，不加载广告
 */
public class NullAdStrategy implements AdLoader {
    @Override
    public boolean load(AdModule module, AdRequest request, Context context) {
        return false;
    }
}
