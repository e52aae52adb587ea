/*
 * Picks the loader for a position: position 2 gets a NullAdStrategy, and every other position
 * shares one AdRequester. Both are created lazily on first request and reused afterwards.
 */
package com.nordelor.keyboard.ad.adsdk.cache;

import com.nordelor.keyboard.ad.adsdk.base.AdLoader;
import com.nordelor.keyboard.ad.adsdk.bean.AdRequester;
import com.nordelor.keyboard.ad.adsdk.bean.NullAdStrategy;
import com.nordelor.keyboard.ui.frame.DebugLog;

/**
 * 策略工厂类
 */
public class AdStrategyFactory {

    private static AdRequester defaultStrategy;

    private static NullAdStrategy nullStrategy;

    private static final boolean debugLogDisabled = !DebugLog.isEnabled();

    public static AdLoader getStrategy(int adPosition) {
        // One instance serves every position other than 2, so any state inside the AdRequester is
        // shared across them.
        if (adPosition == 2) {
            //该广告位使用空策略
            if (nullStrategy == null) {
                nullStrategy = new NullAdStrategy();
            }
            return nullStrategy;
        } else {
            if (defaultStrategy == null) {
                defaultStrategy = new AdRequester();
            }
            return defaultStrategy;
        }
    }
}
