// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: how ads of GDT are asked for.
package com.cs.bd.ad.sdk;

public class GdtAdCfg {
    private boolean useNativeAdExpress;

    public void setUseNativeAdExpress(boolean use) { useNativeAdExpress = use; }
    public boolean isUseNativeAdExpress() { return useNativeAdExpress; }
}
