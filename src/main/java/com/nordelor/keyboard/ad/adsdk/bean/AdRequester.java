/*
 * Starts an ad load for an AdModule through AdSdkApi and turns the SDK's results into AdSource
 * objects for the requesting AdRequest. load builds the SDK parameters and lets the module's
 * AdConfiguration add per-network settings before sending the request. The result comes back later
 * on the listener. onAdInfoFinish passes the module info through extractWrappers, toAdSource and
 * toAdSources, which give each source the listener, virtual id and ad id. Show, click, close and
 * video events go straight to the AdRequest. The static wrapAdInfos and isValidAd drop offline ad
 * entries that lack a banner, icon or name.
 */
package com.nordelor.keyboard.ad.adsdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.base.AdLoader;
import com.nordelor.keyboard.ad.adsdk.base.AdRequest;
import com.nordelor.keyboard.ad.adsdk.cache.AdWrapperRegistry;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.sdk.MoPubAdConfig;
import com.cs.bd.ad.sdk.MoPubNativeConfig;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequester implements AdLoader {

    /**
     * Computed once when the class loads. Every log call in this class checks it first.
     */
    public static final boolean logEnabled = !DebugLog.isDisabled();

    /**
     * Always returns false, because the outcome arrives later through requestor. A null context
     * falls back to the application context. requestor may be null: sources are still built from
     * the SDK result, but no callback is delivered.
     */
    @Override
    public boolean load(final AdModule module, final AdRequest requestor, Context context) {
        final int virtualId = module.getVirtualId();
        final String channelCode = BuyChannelManager.getInstance().getChannelCode();
        final Integer channelType = BuyChannelManager.getInstance().getChannelType();
        if (context == null) {
            context = CoolKeyboardApplication.getAppContext();
        }
        // The builder is created before updateConfig so the callback below can add settings to it.
        // Its listener is the only path by which SDK results reach requestor. virtualId is passed
        // twice, once as an int and once through String.valueOf.
        final AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(context, virtualId, channelCode, channelType, String.valueOf(virtualId),
                new AdSdkManager.ILoadAdvertDataListener() {
                    @Override
                    public void onAdImageFinish(AdModuleInfoBean _AdInfoBean) {
                    }

                    @Override
                    public void onAdInfoFinish(boolean requestSuccess, AdModuleInfoBean module) {
                        // Both a failed info result and one with no usable sources reach
                        // requestor.onFail(-1); requestSuccess is passed on only when at least
                        // one source was built.
                        List<AdSource> sources = toAdSources(module, virtualId, requestor);
                        if (requestor != null) {
                            if (sources == null || sources.isEmpty()) {
                                // -1 is the code this listener uses when info arrived but produced
                                // no source. SDK-side failures come through onAdFail with the
                                // SDK's own code.
                                requestor.onFail(-1);
                            } else {
                                requestor.onSuccess(requestSuccess, sources);
                            }
                        }
                    }

                    @Override
                    public void onAdFail(int resulturl) {
                        if (requestor != null) {
                            requestor.onFail(resulturl);
                        }
                    }

                    @Override
                    public void onAdShowed(Object ad) {
                        if (requestor != null) {
                            requestor.onShowed(ad);
                        }
                    }

                    @Override
                    public void onAdClicked(Object ad) {
                        if (requestor != null) {
                            requestor.onClicked(ad);
                        }
                    }

                    @Override
                    public void onAdClosed(Object ad) {
                        if (requestor != null) {
                            requestor.onClosed(ad);
                        }
                    }

                    @Override
                    public void onVideoPlayFinish(Object ad) {
                        if (requestor != null) {
                            requestor.onVideoFinished(ad);
                        }
                    }
                }).adControlInterceptor(new AdSdkManager.IAdControlInterceptor() {//# 广告模块对象是否符合展示条件，true符合条件才展示广告，反之不展示,算控接口
            // isLoadAd returns true for every module data item, so this interceptor never blocks a
            // load.
            @Override
            public boolean isLoadAd(BaseModuleDataItemBean baseModuleDataItemBean) {
                return true;
            }
        }).cdays(AdSdkApi.calculateCDays(CoolKeyboardApplication.getAppContext(), AppUtils.getFirstInstallTime()));

        // configure writes into the same builder that is built and sent on the next statement. The
        // MoPub part is derived from the configuration's intervals through buildMoPubConfig.
        module.updateConfig(new AdConfigCallback() {
            @Override
            public void configure(AdConfiguration configuration) {
                builder.filterAdSourceArray(configuration.getFilterAdSet());
                builder.supportAdTypeArray(configuration.getSupportAdSet());
                builder.facebookAdConfig(configuration.getFacebookConfig());
                builder.admobAdConfig(configuration.getAdmobConfig());
                MoPubAdConfig moPubAdConfig = buildMoPubConfig(configuration.getIntervals());
                builder.moPubAdConfig(moPubAdConfig);
                builder.outerAdLoader(configuration.getOuterAdLoader());
                builder.touTiaoAdCfg(configuration.getTouTiaoConfig());
                builder.gdtAdCfg(configuration.getGdtConfig());
            }
        });
        AdSdkApi.loadAdBean(builder.build());
        if (logEnabled) {
            DebugLog.log("SDKRequest", "virtualId = " + virtualId + "，开始请求");
        }
        return false;
    }


    /**
     * A null interval config returns null, so the builder gets no MoPub native setup. Otherwise it
     * wraps a static native renderer whose ViewBinder takes its ids from the config, with no data
     * listener.
     */
    private MoPubAdConfig buildMoPubConfig(AdIntervalConfig config) {
        if (config == null) {
            return null;
        }
        ViewBinder viewBinder = new ViewBinder.Builder(config.maxShowCount)
                .iconImageId(config.firstDelay)
                .mainImageId(config.maxLoadCount)//图片位置id
                .titleId(config.maxClickCount)//标题id
                .textId(config.maxRequestCount)
                .callToActionId(config.minIntervalMs)//点击按钮id
                .privacyInformationIconImageId(config.retryDelay).build();
        return new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(new MoPubStaticNativeAdRenderer(viewBinder), /*这个是广告拉倒数据回调接口，不设置置空*/ null));
    }

    /**
     * Returns an empty list, never null, when extractWrappers finds nothing. Wrappers that
     * AdWrapperRegistry cannot turn into a source are skipped. Each kept source gets the same
     * listener, the whole module info as extra, the virtual id, and an ad id from the module data
     * item's getStatistics105Remark.
     */
    private List<AdSource> toAdSources(AdModuleInfoBean moduleInfoBean, int virtualId, AdRequest requester) {
        List<SdkAdSourceAdWrapper> wrappers = extractWrappers(moduleInfoBean);
        if (wrappers == null || wrappers.isEmpty()) {
            return Collections.emptyList();
        }
        List<AdSource> result = new ArrayList<>();
        for (SdkAdSourceAdWrapper wrapper : wrappers) {
            AdSource adSource = toAdSource(wrapper);
            if (adSource == null) {
                continue;
            }
            adSource.setListener(requester);
            adSource.setExtra(moduleInfoBean);
            adSource.setVirtualId(virtualId);
            adSource.setAdId(moduleInfoBean.getModuleDataItemBean().getStatistics105Remark());
            result.add(adSource);
        }
        return result;
    }

    /**
     * An ad object the registry does not recognise is logged and yields null. A recognised one
     * gets the wrapper's app key as realId and keeps the wrapper, which can be read back through
     * getSdkWrapper.
     */
    private AdSource toAdSource(SdkAdSourceAdWrapper wrapper) {
        AdSource adSource = AdWrapperRegistry.wrap(wrapper.getAdObject());
        if (adSource == null) {
            if (logEnabled) {
                DebugLog.log("SDKRequest", String.format("请求到未知的广告源:%s]", wrapper.getAdObject()));
            }
            return null;
        }
        adSource.setRealId(wrapper.getAppKey());
        adSource.setSdkWrapper(wrapper);
        return adSource;
    }

    /**
     * Every failure case returns null rather than an empty list, and toAdSources turns null into
     * an empty list. Ad type 2 returns the SDK's view list as it is, even if that list is empty.
     * Any other type needs a module data item and a non-empty offline ad list, which wrapAdInfos
     * then filters.
     */
    private List<SdkAdSourceAdWrapper> extractWrappers(AdModuleInfoBean moduleInfoBean) {
        if (moduleInfoBean == null) {
            if (logEnabled) {
                DebugLog.log("SDKRequest", "onAdInfoFinish(error, ad module info is null.)");
            }
            return null;
        }
        int virtualModuleId = moduleInfoBean.getVirtualModuleId();

        if (moduleInfoBean.getAdType() == 2) {
            SdkAdSourceAdInfoBean sdkBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
            if (sdkBean == null) {
                // Both branches return null; this check only decides whether the error is logged.
                if (!logEnabled) {
                    return null;
                }
                DebugLog.log("SDKRequest", String.format("[vmId:%d] onAdInfoFinish(error, sdk ad source info is null)", virtualModuleId));
                return null;
            }
            return sdkBean.getAdViewList();
        } else {
            if (moduleInfoBean.getModuleDataItemBean() == null) {
                if (logEnabled) {
                    DebugLog.log("SDKRequest", String.format("[vmId:%d] onAdInfoFinish(error, sdk ad baseModule info is null.)", virtualModuleId));
                }
                return null;
            }


            List<AdInfoBean> adInfoList = moduleInfoBean.getAdInfoList();
            if (adInfoList == null || adInfoList.isEmpty()) {
                if (logEnabled) {
                    DebugLog.log("SDKRequest", String.format("[vmId:%d] onAdInfoFinish(error, sdk ad adInfoBeanList(离线广告) info is null.)", virtualModuleId));
                }
                return null;
            }

            // A list whose entries all fail isValidAd ends up empty here and is logged apart from
            // the missing-list case above.
            List<SdkAdSourceAdWrapper> wrappers = wrapAdInfos(adInfoList);
            if (wrappers == null || wrappers.isEmpty()) {
                if (logEnabled) {
                    DebugLog.log("SDKRequest", String.format("[vmId:%d] onAdInfoFinish(error, sdk ad adLists（过滤后离线广告） info is null.)", virtualModuleId));
                }
                return null;
            }
            return wrappers;
        }


    }

    /**
     * Keeps only non-null AdInfoBean entries that pass isValidAd and wraps each one with an empty
     * key string. Null or empty input returns an empty list and logs nothing. Example: three
     * entries where one has no icon give two wrappers, and the log reports 2.
     */
    public static List<SdkAdSourceAdWrapper> wrapAdInfos(List<AdInfoBean> list) {
        List<SdkAdSourceAdWrapper> wrappers = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Object adInfoBean : list) {//AdInfoBean过滤在这里
                if (adInfoBean == null || !(adInfoBean instanceof AdInfoBean)) {
                    continue;
                }
                if (!isValidAd((com.cs.bd.ad.bean.AdInfoBean) adInfoBean)) {
                    continue;
                }
                SdkAdSourceAdWrapper wrapper = new SdkAdSourceAdWrapper("", adInfoBean);
                wrappers.add(wrapper);
            }
            if (logEnabled) {
                DebugLog.log("SDKRequest", "通过过滤分发广告的个数为 " + wrappers.size() + " 个");
            }
        }
        return wrappers;
    }

    /**
     * An ad is valid only when its banner, icon and name are all non-empty. TextUtils.isEmpty
     * treats null the same as an empty string.
     */
    public static boolean isValidAd(AdInfoBean ad) {
        if (ad == null) {
            return false;
        }
        if (TextUtils.isEmpty(ad.getBanner())) {
            return false;
        }
        if (TextUtils.isEmpty(ad.getIcon())) {
            return false;
        }
        if (TextUtils.isEmpty(ad.getName())) {
            return false;
        }
        return true;
    }
}
