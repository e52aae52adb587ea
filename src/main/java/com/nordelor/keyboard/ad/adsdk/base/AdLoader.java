package com.nordelor.keyboard.ad.adsdk.base;

import android.content.Context;

import com.nordelor.keyboard.ad.adsdk.AdModule;

/**
 * A way to load the ads of a module (see AdStrategyFactory); the result reaches the request's
 * callbacks.
 */
public interface AdLoader {
    boolean load(AdModule module, AdRequest request, Context context);
}
