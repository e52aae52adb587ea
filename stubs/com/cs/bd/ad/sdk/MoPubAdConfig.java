// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: how ads of MoPub are asked for.
package com.cs.bd.ad.sdk;

public class MoPubAdConfig {
    private MoPubNativeConfig moPubNativeConfig;

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig config) {
        moPubNativeConfig = config;
        return this;
    }

    public MoPubNativeConfig getMoPubNativeConfig() { return moPubNativeConfig; }
}
