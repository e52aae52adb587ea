// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: the parameters of one load.
package com.cs.bd.ad.params;

import android.content.Context;

import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.sdk.AdmobAdConfig;
import com.cs.bd.ad.sdk.FacebookAdConfig;
import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

public class AdSdkParamsBuilder {
    public final Context context;
    public final int virtualModuleId;
    public final String buyChannel;
    public final Integer channelType;
    public final String tabCategory;
    public final AdSdkManager.ILoadAdvertDataListener listener;
    public AdSdkManager.IAdControlInterceptor adControlInterceptor;
    public int cdays;
    public AdSet filterAdSourceArray;
    public AdSet supportAdTypeArray;
    public FacebookAdConfig facebookAdConfig;
    public AdmobAdConfig admobAdConfig;
    public MoPubAdConfig moPubAdConfig;
    public OuterAdLoader outerAdLoader;
    public TouTiaoAdCfg touTiaoAdCfg;
    public GdtAdCfg gdtAdCfg;

    private AdSdkParamsBuilder(Builder builder) {
        context = builder.context;
        virtualModuleId = builder.virtualModuleId;
        buyChannel = builder.buyChannel;
        channelType = builder.channelType;
        tabCategory = builder.tabCategory;
        listener = builder.listener;
        adControlInterceptor = builder.adControlInterceptor;
        cdays = builder.cdays;
        filterAdSourceArray = builder.filterAdSourceArray;
        supportAdTypeArray = builder.supportAdTypeArray;
        facebookAdConfig = builder.facebookAdConfig;
        admobAdConfig = builder.admobAdConfig;
        moPubAdConfig = builder.moPubAdConfig;
        outerAdLoader = builder.outerAdLoader;
        touTiaoAdCfg = builder.touTiaoAdCfg;
        gdtAdCfg = builder.gdtAdCfg;
    }

    public static class Builder {
        private final Context context;
        private final int virtualModuleId;
        private final String buyChannel;
        private final Integer channelType;
        private final String tabCategory;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private AdSdkManager.IAdControlInterceptor adControlInterceptor;
        private int cdays;
        private AdSet filterAdSourceArray;
        private AdSet supportAdTypeArray;
        private FacebookAdConfig facebookAdConfig;
        private AdmobAdConfig admobAdConfig;
        private MoPubAdConfig moPubAdConfig;
        private OuterAdLoader outerAdLoader;
        private TouTiaoAdCfg touTiaoAdCfg;
        private GdtAdCfg gdtAdCfg;

        public Builder(Context context, int virtualModuleId, String buyChannel, Integer channelType, String tabCategory,
                       AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.virtualModuleId = virtualModuleId;
            this.buyChannel = buyChannel;
            this.channelType = channelType;
            this.tabCategory = tabCategory;
            this.listener = listener;
        }

        public Builder adControlInterceptor(AdSdkManager.IAdControlInterceptor interceptor) { adControlInterceptor = interceptor; return this; }
        public Builder cdays(int cdays) { this.cdays = cdays; return this; }
        public Builder filterAdSourceArray(AdSet set) { filterAdSourceArray = set; return this; }
        public Builder supportAdTypeArray(AdSet set) { supportAdTypeArray = set; return this; }
        public Builder facebookAdConfig(FacebookAdConfig config) { facebookAdConfig = config; return this; }
        public Builder admobAdConfig(AdmobAdConfig config) { admobAdConfig = config; return this; }
        public Builder moPubAdConfig(MoPubAdConfig config) { moPubAdConfig = config; return this; }
        public Builder outerAdLoader(OuterAdLoader loader) { outerAdLoader = loader; return this; }
        public Builder touTiaoAdCfg(TouTiaoAdCfg config) { touTiaoAdCfg = config; return this; }
        public Builder gdtAdCfg(GdtAdCfg config) { gdtAdCfg = config; return this; }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
