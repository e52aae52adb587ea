// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: how MoPub native ads are rendered.
package com.cs.bd.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

public class MoPubNativeConfig {
    private final MoPubStaticNativeAdRenderer renderer;
    private final Object networkListener;

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, Object networkListener) {
        this.renderer = renderer;
        this.networkListener = networkListener;
    }

    public MoPubStaticNativeAdRenderer getRenderer() { return renderer; }
    public Object getNetworkListener() { return networkListener; }
}
