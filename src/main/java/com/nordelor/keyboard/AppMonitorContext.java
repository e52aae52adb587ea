package com.nordelor.keyboard;

import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * Settings of the main-thread block monitor of non-release builds.
 */
public class AppMonitorContext extends BlockCanaryContext {
    @Override
    public int provideBlockThreshold() {
        return 500;
    }
}
